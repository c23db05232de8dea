/*
 * Overwrites a byte array with zeros in place; a null array is ignored.
 */
package memory;

public abstract class Zeroizer {

    public static void zeroize(byte[] bytes) {
        if (bytes != null) {
            java.util.Arrays.fill(bytes, (byte) 0);
        }
    }
}
