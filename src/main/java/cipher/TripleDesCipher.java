package cipher;

import keys.DesSecretKey;
import java.security.InvalidKeyException;
import java.security.Key;

/**
 * Triple DES block cipher using three user keys.
 */
public final class TripleDesCipher extends BlockCipher {

    public DesEngine engine1 = new DesEngine(); // first stage
    public DesEngine engine2 = new DesEngine(); // second stage, opposite direction
    public DesEngine engine3 = new DesEngine(); // third stage

    /**
     * Build a TripleDesCipher.
     */
    public TripleDesCipher() {
        // Three-key DES still works on 8-byte blocks.
        super(8);
    }

    @Override
    public void init(Key key, boolean enc) throws CloneNotSupportedException, InvalidKeyException {
        byte[] rawKey = key.getEncoded();
        if (rawKey == null) {
            throw new InvalidKeyException("Null user key");
        }
        
        int singleKeySize;
        // Accepts 24 bytes (three 8-byte keys) or 21 bytes (three 7-byte keys), and each third
        // keys one stage. For example, 24 bytes split into bytes 0-7, 8-15 and 16-23.
        if(rawKey.length==3*8)
            singleKeySize = 8;
        else if(rawKey.length==3*7)
            singleKeySize = 7;
        else
            throw new InvalidKeyException("Invalid user key length");
        
        final byte[] singleKey = new byte[singleKeySize];
        
        DesSecretKey k;
        
        System.arraycopy(rawKey, 0, singleKey, 0, singleKeySize);
        k = new DesSecretKey("DES",singleKey);
        engine1.init(k, enc);
        System.arraycopy(rawKey, singleKeySize, singleKey, 0, singleKeySize);
        k = new DesSecretKey("DES",singleKey);
        // The middle stage always runs in the opposite direction to the other two.
        engine2.init(k, !enc);
        System.arraycopy(rawKey, 2 * singleKeySize, singleKey, 0, singleKeySize);
        k = new DesSecretKey("DES",singleKey);
        engine3.init(k, enc);

        // When decrypting, the stage keyed by the last third runs first and the stage keyed by the
        // first third runs last. Encryption keeps the natural order (E-K1, D-K2, E-K3), so the two
        // directions apply the keys in mirror order.
        if (!enc) {
            DesEngine tempEngine = engine1;
            engine1 = engine3;
            engine3 = tempEngine;
        }
    }

    /**
     * Only the first stage reads inBuf. Stages two and three work in place in outBuf, which needs
     * 8 bytes from outOff.
     */
    @Override
    public void processBlock(byte[] inBuf, int inOff, byte[] outBuf, int outOff) {
        engine1.processBlock(inBuf,inOff,outBuf,outOff);
        engine2.processBlock(outBuf,outOff,outBuf,outOff);
        engine3.processBlock(outBuf,outOff,outBuf,outOff);
    }
};
