package cipher;

import crypto.keys.EncodableRsaKey;
import java.security.InvalidKeyException;
import java.security.Key;

/**
 * SEED block cipher.
 *
 */
public class SeedCipher extends BlockCipher {
    public SeedEngine engine;
    public boolean encrypt = false;
    public int mode = 0;

    /**
     * Build a SeedCipher.
     */
    public SeedCipher() {
        // SEED works on 16-byte blocks.
        super("SEED", 16);
    }

    /**
     * Initialize this cipher for encryption/decryption with the specified key
     * @param key the secret
     * @param enc true if encryption is required, otherwise false
     * @throws CloneNotSupportedException
     * @throws InvalidKeyException
     */
    @Override
    public void init(Key key, boolean enc) throws CloneNotSupportedException, InvalidKeyException {
        if (key == null) {
            throw new InvalidKeyException("Key missing");
        }
        // Only keys whose format is RAW, in any letter case, get past this point, before any bytes
        // are read.
        if (!key.getFormat().equalsIgnoreCase("RAW")) {
            throw new InvalidKeyException("Wrong format: RAW bytes needed");
        }
        byte[] binaryKey;
        if(key instanceof EncodableRsaKey)
            binaryKey = new SeedKeyExtractor((EncodableRsaKey) key).getKeyBytes();
        else
            binaryKey = key.getEncoded();
        // A key that reports RAW but yields no bytes is rejected here rather than inside the
        // engine.
        if (binaryKey == null) {
            throw new InvalidKeyException("RAW bytes missing");
        }
        this.encrypt = enc;
        engine = new SeedEngine(binaryKey, null);
        mode = encrypt ? 2 : 1;
    }

    /**
     * init must run first, because engine is null until then and this would throw
     * NullPointerException. The direction set by init applies to every block.
     */
    @Override
    public void processBlock(byte[] inBuf, int inOff, byte[] outBuf, int outOff) {
        if (encrypt) {
            engine.encryptBlock(inBuf, inOff, outBuf, outOff);
        } else {
            engine.decryptBlock(inBuf, inOff, outBuf, outOff);
        }
    }
};
