/*
 * Holds two SEED engines keyed with the same key at construction, one for each direction, so
 * blocks can be encrypted and decrypted in any order without rekeying.
 */
package cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The SEED block function through Bouncy Castle's SEEDEngine, keyed once for both directions.
 */
public class SeedEngine {

    /**
     * Keyed once in the constructor and never again; each processBlock call handles one 16-byte
     * block.
     */
    public final SEEDEngine encryptor = new SEEDEngine();
    public final SEEDEngine decryptor = new SEEDEngine();

    /**
     * @param key the 16-byte key
     * @param params not used; SeedCipher passes null
     */
    public SeedEngine(byte[] key, Object params) throws java.security.InvalidKeyException {
        try {
            encryptor.init(true, new KeyParameter(key));
            decryptor.init(false, new KeyParameter(key));
        } catch (IllegalArgumentException e) {
            // Bouncy Castle reports a bad key, such as one of the wrong length, as
            // IllegalArgumentException; it is rethrown here as InvalidKeyException.
            throw new java.security.InvalidKeyException("SEED: " + e.getMessage());
        }
    }

    public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        encryptor.processBlock(in, inOff, out, outOff);
    }

    public void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        decryptor.processBlock(in, inOff, out, outOff);
    }
}
