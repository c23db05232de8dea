/*
 * Encodes standard Base64 without line breaks; decoding uses the MIME decoder, which skips line
 * separators and other characters outside the Base64 alphabet.
 */
package util;

import java.util.Base64;

/**
 * Base64 text; decode accepts the line breaks that XML text carries.
 */
public abstract class Base64Codec {

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
