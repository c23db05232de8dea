package cipher;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Wrap a BlockCipher (a deterministic, bijective, fixed-size function)
 * so that input of any length is buffered and processed in whole blocks.
 */
public final class BufferedBlockCipher extends BufferedCipher {
    
    public final byte[] buffer; // buffer cache

    /**
     * Build a BufferedBlockCipher.
     * @param s a cipher
     */
    public BufferedBlockCipher(BlockCipher s) {
        super(s); 
        // Holds the bytes of one incomplete block between update calls.
        buffer= new byte[blockSize];
    }

    @Override
    public final AlgorithmParameterSpec getParameters() {
        return null;
    }
    
    /**
     * Counts only whole blocks. With block size 16, 5 bytes buffered and len 30, 35/16 gives 2
     * blocks, so 32 bytes, and 3 bytes stay buffered.
     */
    @Override
    public final int getOutputSize(int len) {
        return ((len + bufferedLength) / blockSize) * blockSize; 
    }

    @Override
    public final boolean isBuffered() {
        return true;
    }

    /**
     * Only the key and the direction reach the cipher; ps and random are not used.
     */
    @Override
    public final void init(boolean encrypt, Key key, AlgorithmParameterSpec ps, SecureRandom random) throws CloneNotSupportedException, InvalidKeyException {
        cipher.init(key, encrypt);
    }

    @Override
    public int update(byte[] in, int offIn, int len, byte[] out, int offOut) throws CloneNotSupportedException {
        int count= 0;
        while (true) {
            // The test is strict, so input that exactly completes a block is processed now and
            // bufferedLength stays below blockSize after every call. A len of 0 returns 0.
            if (len < (blockSize - bufferedLength)) {
                // not enough input to fill a block: keep it in the buffer
                System.arraycopy(in, offIn, buffer, bufferedLength, len);
                bufferedLength += len;
                break;
            }
            else {
                // fill the buffer up to a whole block and process it
                int len2process = blockSize - bufferedLength;
                System.arraycopy(in, offIn, buffer, bufferedLength, len2process);
                
                len -= len2process;
                offIn += len2process;
                
                // Every block passes through buffer, even when the input is already aligned. out
                // needs room for getOutputSize(len) bytes from offOut.
                cipher.processBlock(buffer, 0, out, offOut);
                offOut += blockSize;
                count += blockSize;
                
                bufferedLength= 0; // cache is empty       
            }
        }
        return count;
    }  
};
