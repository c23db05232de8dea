/*
 * Plugs Bouncy Castle's AES engine into the shared block-cipher modes and padding.
 */
package cipher;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * AES through Bouncy Castle's AESEngine.
 */
public class AesCipher extends BcBlockCipher {

    public AesCipher() {
        super("AES", AESEngine.newInstance());
    }
}
