/*
 * Gives a BigInteger's bytes without the leading sign byte that toByteArray may add.
 */
package crypto.util;

import java.math.BigInteger;

public abstract class BigIntegers {

    /**
     * The magnitude without a sign byte.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // For 255, toByteArray gives 00 FF, which is returned as FF; zero keeps its single 00
        // byte.
        if (bytes.length > 1 && bytes[0] == 0) {
            return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }
}
