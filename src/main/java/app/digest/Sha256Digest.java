/*
 * Computes SHA-256 one 64-byte block at a time: processBlock turns the block into a 64-word
 * schedule, runs 64 rounds over eight working words, and adds the result into state. writeDigest
 * then writes the eight state words out as 32 big-endian bytes. The round helpers and
 * ROUND_CONSTANTS feed processBlock, and resetState reloads the starting state.
 */
package app.digest;

public class Sha256Digest extends BlockDigest implements Cloneable {

    public final int[] state;
    public final int[] schedule;

    public Sha256Digest() {
        super(32, 1);

        this.state = new int[8];
        this.schedule = new int[64];

        this.reset();
    }

    public Sha256Digest(Sha256Digest other) throws CloneNotSupportedException {
        super(other);

        // Cloning the arrays gives the copy its own buffers, so hashing more data into either
        // object leaves the other unchanged.
        this.state = other.state.clone();
        this.schedule = other.schedule.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new Sha256Digest(this);
    }
    
    @Override
    public void processBlock(byte[] bytes, int offset) {
        int t;

        // Prepare schedule
        for (t = 0; t < 16; ++t) {
            // Packs four bytes big-endian, so 0x12,0x34,0x56,0x78 becomes 0x12345678. The first
            // byte needs no mask because its sign-extension bits are shifted out past bit 31.
            this.schedule[t] = bytes[offset++] << 24 | (bytes[offset++] & 0xFF) << 16
                    | (bytes[offset++] & 0xFF) << 8 | bytes[offset++] & 0xFF;
        }
        // Expands the 16 input words to 64. Each new word uses earlier entries at distances 2, 7,
        // 15 and 16, so entries must be filled in increasing order.
        for (; t < 64; ++t) {
            this.schedule[t] = smallSigma1(this.schedule[t - 2])
                    + this.schedule[t - 7] + smallSigma0(this.schedule[t - 15])
                    + this.schedule[t - 16];
        }

        // Initialize values
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int f = this.state[5];
        int g = this.state[6];
        int h = this.state[7];

        // Apply rounds
        for (t = 0; t < 64; ++t) {
            // Every sum wraps modulo 2^32 through int overflow, which is the addition this hash
            // uses.
            int t1 = h + bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[t] + this.schedule[t];
            int t2 = bigSigma0(a) + majority(a, b, c);
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }

        // Update state
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
        this.state[5] += f;
        this.state[6] += g;
        this.state[7] += h;
    }

    @Override
    public void writeDigest(byte[] bytes, int offset) {
        for (int i = 0; i < this.state.length; ++i) {
            for (int j = 0; j < 4; ++j) {
                // Emits the most significant byte first. For j=0 the low byte goes to
                // offset+i*4+3, so bytes needs 32 free slots from offset.
                bytes[offset + i * 4 + (3 - j)] = (byte) (this.state[i] >>> j * 8);
            }
        }
    }

    @Override
    public void resetState() {
        this.state[0] = 0x6A09E667;
        this.state[1] = 0xBB67AE85;
        this.state[2] = 0x3C6EF372;
        this.state[3] = 0xA54FF53A;
        this.state[4] = 0x510E527F;
        this.state[5] = 0x9B05688C;
        this.state[6] = 0x1F83D9AB;
        this.state[7] = 0x5BE0CD19;
    }

    public final int bigSigma1(int x) {
        return rotateRight(6, x) ^ rotateRight(11, x) ^ rotateRight(25, x);
    }

    public final int shiftRight(int s, int x) {
        return x >>> s;
    }

    public final int bigSigma0(int x) {
        return rotateRight(2, x) ^ rotateRight(13, x) ^ rotateRight(22, x);
    }

    public final int rotateRight(int s, int x) {
        // Intended for s from 1 to 31. For s=6, bits 0..5 of x move to bits 26..31.
        return (x << (32 - s)) | (x >>> s);
    }

    public final int smallSigma1(int x) {
        return rotateRight(17, x) ^ rotateRight(19, x) ^ shiftRight(10, x);
    }

    public final int smallSigma0(int x) {
        return rotateRight(7, x) ^ rotateRight(18, x) ^ shiftRight(3, x);
    }

    public final int choose(int x, int y, int z) {
        // & binds tighter than ^, so each bit comes from y where x is 1 and from z where x is 0.
        return x & y ^ ~x & z;
    }

    public final int majority(int x, int y, int z) {
        // Each result bit is the value held by at least two of x, y and z.
        return x & y ^ x & z ^ y & z;
    }

    /**
     * Indexed by round number in processBlock, so it must hold exactly 64 entries.
     */
    public static final int[] ROUND_CONSTANTS = {
        0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5,
        0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
        0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3,
        0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
        0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC,
        0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
        0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7,
        0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
        0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13,
        0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
        0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3,
        0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
        0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5,
        0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
        0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208,
        0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
    };
}
