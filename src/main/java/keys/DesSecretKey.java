/*
 * A RAW SecretKey with an algorithm name chosen by the caller. The constructor and getEncoded both
 * copy the bytes, so neither the caller's array nor a returned array is the stored one.
 */
package keys;

import javax.crypto.SecretKey;

/**
 * A RAW secret key for the DES stages.
 */
public class DesSecretKey implements SecretKey {

    public final String algorithm;
    public final byte[] key;

    public DesSecretKey(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key.clone();
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return key.clone();
    }
}
