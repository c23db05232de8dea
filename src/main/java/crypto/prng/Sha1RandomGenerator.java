package crypto.prng;

/**
 * <p> SHA-1 기반 난수생성기 </p>
 */
public class Sha1RandomGenerator extends AbstractSha1RandomGenerator {
    /**
     * This is per-instance scratch reused by every call, so one instance must not run transform on
     * two threads at once.
     */
    public int[] messageSchedule = new int[80];

    @Override
    public int[] transform(int intermediateHash0, int intermediateHash1, int intermediateHash2, int intermediateHash3,
            int intermediateHash4, byte[] data, int offset) {
        int a = 0x00, b = 0x00, c = 0x00, d = 0x00, e = 0x00;
        int temp, f, i, k;
        // zero-padded 64-byte message block
        byte[] tempData = new byte[64];

        // The block is the at most 64 bytes of data from offset on. Shorter input is zero-padded
        // with no SHA-1 length padding, so 20 bytes hash differently from SHA-1 of those bytes.
        System.arraycopy(data, offset, tempData, 0, Math.min(64, data.length - offset));

        a = intermediateHash0;
        b = intermediateHash1;
        c = intermediateHash2;
        d = intermediateHash3;
        e = intermediateHash4;

        for (i = 0; i < 16; i++) {
            // The top byte needs no mask because shifting by 24 discards the sign-extension bits.
            this.messageSchedule[i] = (tempData[4 * i] << 24)
                    | ((tempData[4 * i + 1] & 0xFF) << 16)
                    | ((tempData[4 * i + 2] & 0xFF) << 8
                    | (tempData[4 * i + 3] & 0xFF));
        }

        while (i < 80) {
            temp = this.messageSchedule[i - 3]
                    ^ this.messageSchedule[i - 8]
                    ^ this.messageSchedule[i - 14]
                    ^ this.messageSchedule[i - 16];
            // Rotates left by one.
            this.messageSchedule[i] = (temp << 1) | (temp >>> 31);
            i++;
        }

        i = 0;

        // first step
        for (k = 0x5A827999; i < 20; i++) {
            // Uses the choose function plus a rotate-left by 5. The int sums wrap mod 2^32 as
            // SHA-1 requires.
            f = (((b & c) | ((~b) & d)) + ((a << 5) | (a >>> (32 - 5))) + e + k + this.messageSchedule[i]);
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = f;
        }

        // second step
        for (k = 0x6ED9EBA1; i < 40; i++) {
            f = (b ^ c ^ d) + ((a << 5) | (a >>> (32 - 5))) + e + this.messageSchedule[i] + k;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = f;
        }

        // third step
        for (k = 0x8F1BBCDC; i < 60; i++) {
            // Uses the majority function.
            f = (((b & c) | (b & d) | (c & d)) + k) + ((a << 5) | (a >>> (32 - 5))) + e
                    + messageSchedule[i];
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = f;
        }

        // forth step
        for (k = 0xCA62C1D6; i < 80; i++) {
            f = (b ^ c ^ d) + ((a << 5) | (a >>> (32 - 5))) + e + this.messageSchedule[i] + k;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = f;
        }

        // final
        a += intermediateHash0;
        // The feed-forward adds the chaining input to each word, wrapping mod 2^32.
        b += intermediateHash1;
        c += intermediateHash2;
        d += intermediateHash3;
        e += intermediateHash4;

        return new int[] { a, b, c, d, e };
    }
}
