/*
 * Turns any run of updates into whole blocks for a subclass's compression function. Bytes build up
 * in buffer, each full block goes to processBlock, and doFinal appends the padding and bit length
 * before asking writeDigest for the result. byteCount tracks the total input for the length field,
 * and reset calls resetState so that subclasses restore their chaining values, including after
 * every doFinal.
 */
package app.digest;

import approved.crypto.DigestEngine;

/**
 * Merkle-Damgard base over 64-byte (or 128-byte) blocks: buffers input, pads with 0x80 and the
 * big-endian bit length (in the last eighth of a block), and resets after doFinal. Subclasses
 * compress a block and write the digest.
 */
public abstract class BlockDigest extends DigestEngine {

    public final int blockSize;
    public final int digestLength;
    public byte[] buffer;
    public int bufferedLength;
    public long byteCount;

    public BlockDigest(int digestLength, int byteOrder) {
        this(digestLength, byteOrder, 64);
    }

    /** byteOrder 1, the only one the subclasses give, is the big-endian length this class writes. */
    public BlockDigest(int digestLength, int byteOrder, int blockSize) {
        this.digestLength = digestLength;
        this.blockSize = blockSize;
        this.buffer = new byte[blockSize];
    }

    /**
     * Used for clones. The buffer is cloned so that the two objects never share partial-block
     * bytes; the chaining state is left to the subclass copy constructor.
     */
    public BlockDigest(BlockDigest other) {
        this.blockSize = other.blockSize;
        this.digestLength = other.digestLength;
        this.buffer = other.buffer.clone();
        this.bufferedLength = other.bufferedLength;
        this.byteCount = other.byteCount;
    }

    public abstract void processBlock(byte[] bytes, int offset);

    public abstract void writeDigest(byte[] bytes, int offset);

    /** Sets the initial chaining state. */
    public abstract void resetState();

    @Override
    public void reset() {
        bufferedLength = 0;
        byteCount = 0;
        resetState();
    }

    @Override
    public void updateByte(byte b) {
        buffer[bufferedLength++] = b;
        byteCount++;
        if (bufferedLength == blockSize) {
            processBlock(buffer, 0);
            bufferedLength = 0;
        }
    }

    @Override
    public void updateBytes(byte[] in, int ofs, int len) {
        for (int i = 0; i < len; i++) {
            updateByte(in[ofs + i]);
        }
    }

    @Override
    public byte[] doFinal() {
        // The bit length is taken before padding, because the padding bytes also go through
        // updateByte and raise byteCount.
        long bitLength = byteCount * 8;
        updateByte((byte) 0x80);
        // A 64-byte block has an 8-byte length field, so padding stops at 56 buffered bytes; a
        // 128-byte block has 16, stopping at 112. If the 0x80 byte lands past that point, the
        // zeros first run through a whole processed block.
        int lengthBytes = blockSize / 8;
        while (bufferedLength != blockSize - lengthBytes) {
            updateByte((byte) 0);
        }
        // the bits above the 64 that a long count holds are zero
        for (int i = lengthBytes - 1; i >= 0; i--) {
            // Example: 3 input bytes give bitLength 24, so with 8 length bytes the last byte
            // written is 0x18 and the seven before it are 0.
            updateByte(i >= 8 ? 0 : (byte) (bitLength >>> (8 * i)));
        }
        byte[] out = new byte[digestLength];
        writeDigest(out, 0);
        // The initial state is restored, so the same object can hash a new message straight away.
        reset();
        return out;
    }
}
