/*
 * Static helpers the digests use to convert between int words and big-endian bytes and to copy
 * byte ranges.
 */
package app.util;

/**
 * Word and byte helpers for the digests; ints are converted big-endian and lengths are in bytes.
 */
public abstract class ByteUtils {

    public static int rotateLeft(int x, int n) {
        return Integer.rotateLeft(x, n);
    }

    public static void intsToBytes(byte[] out, int outOffset, int[] in, int inOffset, int length) {
        for (int i = 0; i < length; i++) {
            // length counts output bytes, so a length not divisible by 4 writes only the top bytes
            // of the last int; for example, 0x01020304 with length 2 gives 01 02.
            out[outOffset + i] = (byte) (in[inOffset + i / 4] >>> (24 - 8 * (i % 4)));
        }
    }

    public static void bytesToInts(int[] out, int outOffset, byte[] in, int inOffset, int length) {
        // length / 4 leaves any trailing 1 to 3 bytes unread.
        for (int i = 0; i < length / 4; i++) {
            int p = inOffset + 4 * i;
            out[outOffset + i] = (in[p] & 0xFF) << 24 | (in[p + 1] & 0xFF) << 16 | (in[p + 2] & 0xFF) << 8 | (in[p + 3] & 0xFF);
        }
    }

    public static void copy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int length) {
        // The destination comes first here, the reverse of System.arraycopy's argument order.
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }
}
