/*
 * DES block function that accepts 7- or 8-byte keys, widening a 7-byte key with parity bits before
 * the Bouncy Castle engine is keyed.
 */
package cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.DESParameters;

/**
 * DES through Bouncy Castle's DESEngine; also TripleDesCipher's stage. A 7-byte key is spread
 * over eight bytes with their parity bits.
 */
public class DesEngine extends BcBlockCipher {

    public DesEngine() {
        super("DES", new DESEngine());
    }

    @Override
    public void init(Key key, boolean encrypt) throws InvalidKeyException {
        byte[] rawKey = key == null ? null : key.getEncoded();
        // A null key or a null encoding falls through to super.init, which reports the key as
        // missing.
        if (rawKey != null && rawKey.length == 7) {
            key = new keys.DesSecretKey("DES", addParity(rawKey));
        } else if (rawKey != null && rawKey.length != 8) {
            throw new InvalidKeyException("DES key must be 7 or 8 bytes");
        }
        super.init(key, encrypt);
    }

    /**
     * The 56 key bits are read into one long and cut into eight 7-bit groups from the top. Each
     * group fills a byte's upper seven bits, and setOddParity sets the low bit. For example, a
     * first byte of 0xFE gives group 0x7F, shifted to 0xFE, which already has seven set bits and
     * keeps a zero low bit.
     */
    public static byte[] addParity(byte[] key56) {
        byte[] key = new byte[8];
        long bits = 0;
        for (byte b : key56) {
            bits = (bits << 8) | (b & 0xFF);
        }
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7F) << 1);
        }
        DESParameters.setOddParity(key);
        return key;
    }
}
