/*
 * A Key that keeps its own copy of the encoded bytes and gives them out only as fresh copies
 * through encode, while getEncoded always throws. The copy constructor goes through the main
 * constructor and so copies the bytes again.
 */
package crypto.keys;

import java.security.Key;

/**
 * A key whose bytes are given out only through encode() on a copy; getEncoded is denied.
 */
public class EncodableRsaKey implements Key {

    public final String algorithm;
    public final String format;
    public final byte[] encoded;

    public EncodableRsaKey(String algorithm, String format, byte[] encoded) {
        this.algorithm = algorithm;
        this.format = format;
        // Cloned so the caller's array and this key never share storage.
        this.encoded = encoded.clone();
    }

    public EncodableRsaKey(EncodableRsaKey other) throws CloneNotSupportedException {
        this(other.algorithm, other.format, other.encoded);
    }

    public byte[] encode() throws CloneNotSupportedException {
        return encoded.clone();
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public byte[] getEncoded() {
        // Any code calling the standard getEncoded gets UnsupportedOperationException;
        // BlockCipher.wrap tests for this type and reads it through CopyableBytes instead.
        throw new UnsupportedOperationException("Encoded exposure denied");
    }
}
