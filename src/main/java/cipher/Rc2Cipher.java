/*
 * RC2 block cipher whose effective key bits come from an RC2ParameterSpec. initWithParams stores
 * them before the shared start path keys the engine, and keyParameters reads them at that point.
 */
package cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.params.RC2Parameters;

/**
 * RC2 through Bouncy Castle's RC2Engine; an RC2ParameterSpec gives the effective key bits.
 */
public class Rc2Cipher extends BcBlockCipher {

    /**
     * 0 means none was given, and RC2Parameters then takes the raw key alone.
     */
    public int effectiveKeyBits = 0;

    public Rc2Cipher() {
        super("RC2", new RC2Engine());
    }

    @Override
    public void init(int opmode, Key key, SecureRandom random) throws CloneNotSupportedException, InvalidKeyException {
        // Cleared so that bits from an earlier initWithParams do not carry into a plain init.
        effectiveKeyBits = 0;
        super.init(opmode, key, random);
    }

    @Override
    public void initWithParams(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException, CloneNotSupportedException {
        // Must be set before super.initWithParams, because that call keys the engine through
        // keyParameters. Any other spec type, or none, leaves 0.
        effectiveKeyBits = paramSpec instanceof RC2ParameterSpec ? ((RC2ParameterSpec) paramSpec).getEffectiveKeyBits() : 0;
        super.initWithParams(opmode, key, paramSpec, random);
    }

    @Override
    public CipherParameters keyParameters(byte[] rawKey) {
        return effectiveKeyBits > 0 ? new RC2Parameters(rawKey, effectiveKeyBits) : new RC2Parameters(rawKey);
    }
}
