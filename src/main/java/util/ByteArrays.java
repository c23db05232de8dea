/*
 * Static helpers that join, slice and search byte arrays, each returning a new array, plus
 * fixed-width big-endian encoding of a BigInteger.
 */
package util;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Byte-array helpers.
 */
public abstract class ByteArrays {

    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf zero-fills the extra room, which b then fills: a of 3 bytes and b of 2 give 5
        // bytes with b at indices 3 and 4.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] subBytes(byte[] a, int offset, int length) {
        // copyOfRange zero-pads when offset + length passes the end of a, and throws when offset
        // is out of range.
        return Arrays.copyOfRange(a, offset, offset + length);
    }

    public static byte[] copyRange(byte[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    /**
     * The bytes from index n on.
     */
    public static byte[] tail(byte[] a, int n) {
        return Arrays.copyOfRange(a, n, a.length);
    }

    /**
     * The first index at which needle stands in haystack, or -1.
     */
    public static int indexOfBytes(byte[] haystack, byte[] needle) {
        // The scan stops once the needle would run past the end; an empty needle matches at 0, and
        // a needle longer than the haystack never matches.
        outer:
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The unsigned big-endian value, left-padded with zeros to length bytes.
     */
    public static byte[] fromBigInteger(BigInteger value, int length) {
        byte[] magnitude = crypto.util.BigIntegers.toUnsignedBytes(value);
        if (magnitude.length > length) {
            throw new IllegalArgumentException("value does not fit in " + length + " bytes");
        }
        byte[] r = new byte[length];
        // Right-aligns the magnitude so the leading bytes stay zero: 2 bytes placed in 4 land at
        // indices 2 and 3.
        System.arraycopy(magnitude, 0, r, length - magnitude.length, magnitude.length);
        return r;
    }
}
