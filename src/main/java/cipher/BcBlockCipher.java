/*
 * Adapts a Bouncy Castle engine to BlockCipher: the block size comes from the engine, init keys it
 * from the key's encoding, and processBlock hands each block straight to it.
 */
package cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A BlockCipher whose block function is a Bouncy Castle engine.
 */
public abstract class BcBlockCipher extends BlockCipher {

    public final org.bouncycastle.crypto.BlockCipher engine;

    public BcBlockCipher(String name, org.bouncycastle.crypto.BlockCipher engine) {
        super(name, engine.getBlockSize());
        this.engine = engine;
    }

    /**
     * Hook for subclasses that need more than the raw key; Rc2Cipher overrides it to add effective
     * key bits.
     */
    public CipherParameters keyParameters(byte[] rawKey) {
        return new KeyParameter(rawKey);
    }

    @Override
    public void init(Key key, boolean encrypt) throws InvalidKeyException {
        byte[] rawKey = key == null ? null : key.getEncoded();
        // A null key and a key whose encoding is null both end here.
        if (rawKey == null) {
            throw new InvalidKeyException(name + ": key missing");
        }
        try {
            engine.init(encrypt, keyParameters(rawKey));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(name + ": " + e.getMessage());
        }
    }

    @Override
    public void processBlock(byte[] inBuf, int inOff, byte[] outBuf, int outOff) {
        engine.processBlock(inBuf, inOff, outBuf, outOff);
    }
}
