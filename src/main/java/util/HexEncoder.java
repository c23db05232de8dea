/*
 * Renders bytes as lowercase hex, two characters per byte, with no separators.
 */
package util;

public abstract class HexEncoder {

    public static String encode(byte[] bytes) {
        return java.util.HexFormat.of().formatHex(bytes);
    }
}
