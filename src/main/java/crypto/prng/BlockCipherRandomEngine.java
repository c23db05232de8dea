/*
 * Supplies the transform step of AbstractSha1RandomGenerator using a block cipher looked up by
 * name, so subclasses only pick the cipher. Each call gets a new CipherService instance and keys
 * it from the chaining words.
 */
package crypto.prng;

import approved.crypto.CipherService;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The generator's G function over a 128-bit block cipher: keyed by the first four chaining words
 * (big-endian), it encrypts the data zero-padded to 32 bytes in ECB without padding, and the
 * first 20 bytes of the result are the five words returned.
 */
public abstract class BlockCipherRandomEngine extends AbstractSha1RandomGenerator {

    public final String cipherName;

    public BlockCipherRandomEngine(String cipherName) {
        this.cipherName = cipherName;
    }

    @Override
    public int[] transform(int intermediateHash0, int intermediateHash1, int intermediateHash2,
            int intermediateHash3, int intermediateHash4, byte[] data, int offset)
            throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        int[] keyWords = { intermediateHash0, intermediateHash1, intermediateHash2, intermediateHash3 };
        byte[] key = new byte[16];
        // Four words make exactly 16 bytes, a 128-bit key; the fifth chaining word is not used.
        app.util.ByteUtils.intsToBytes(key, 0, keyWords, 0, 16);
        byte[] block = new byte[32];
        // Copies at most 32 bytes and leaves the rest zero: with data 20 bytes long and offset 0,
        // bytes 20 to 31 stay zero. offset must not be past the end of data, or the length goes
        // negative and arraycopy throws.
        System.arraycopy(data, offset, block, 0, Math.min(data.length - offset, 32));

        CipherService cipher = CipherService.getInstance(cipherName + "/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, cipherName));
        // The 32 bytes are two independent ECB blocks; no padding is needed, since 32 is a whole
        // number of 16-byte blocks.
        byte[] out = cipher.doFinal(block);

        int[] words = new int[5];
        // Only the first 20 bytes are read back into five words; the rest of the second block is
        // dropped.
        app.util.ByteUtils.bytesToInts(words, 0, out, 0, 20);
        return words;
    }
}
