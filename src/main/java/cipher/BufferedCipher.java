/*
 * Common shape of a buffer that gathers input into whole blocks for a BlockCipher. init keys it,
 * update writes to out and returns the number of bytes written, and bufferedLength counts the
 * bytes still short of a block.
 */
package cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base of the buffering wrappers around a BlockCipher.
 */
public abstract class BufferedCipher {

    public final BlockCipher cipher;
    /**
     * Taken from the cipher at construction, so it always matches the cipher's block size.
     */
    public final int blockSize;
    public int bufferedLength;

    public BufferedCipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.blockSize = cipher.blockSize;
    }

    public abstract AlgorithmParameterSpec getParameters();

    public abstract int getOutputSize(int len);

    public abstract boolean isBuffered();

    public abstract void init(boolean encrypt, Key key, AlgorithmParameterSpec ps, SecureRandom random)
            throws CloneNotSupportedException, InvalidKeyException;

    public abstract int update(byte[] in, int offIn, int len, byte[] out, int offOut) throws CloneNotSupportedException;
}
