/*
 * Plugs Bouncy Castle's ARIA engine into the shared block-cipher modes and padding.
 */
package cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA through Bouncy Castle's ARIAEngine.
 */
public class AriaCipher extends BcBlockCipher {

    public AriaCipher() {
        super("ARIA", new ARIAEngine());
    }
}
