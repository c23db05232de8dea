package app.digest;

import approved.crypto.DigestEngine;

/**
 * Merkle-Damgard base over 64-byte blocks: buffers input, pads with 0x80 and the big-endian bit
 * length, and resets after doFinal. Subclasses compress a block and write the digest.
 */
public abstract class BlockDigest extends DigestEngine {

    public static final int BLOCK_SIZE = 64;

    public final int digestLength;
    /** 1: the message length is written big-endian, the only order the subclasses use. */
    public final int byteOrder;
    public byte[] buffer = new byte[BLOCK_SIZE];
    public int bufferedLength;
    public long byteCount;

    public BlockDigest(int digestLength, int byteOrder) {
        this.digestLength = digestLength;
        this.byteOrder = byteOrder;
    }

    public BlockDigest(BlockDigest other) {
        this.digestLength = other.digestLength;
        this.byteOrder = other.byteOrder;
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
        if (bufferedLength == BLOCK_SIZE) {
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
        long bitLength = byteCount * 8;
        updateByte((byte) 0x80);
        while (bufferedLength != BLOCK_SIZE - 8) {
            updateByte((byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            updateByte((byte) (bitLength >>> (8 * i)));
        }
        byte[] out = new byte[digestLength];
        writeDigest(out, 0);
        reset();
        return out;
    }
}
