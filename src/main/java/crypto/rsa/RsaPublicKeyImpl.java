/*
 * Holds an immutable RSA public key, built either from its modulus and exponent or by decoding an
 * encoded key through RsaPublicKey.
 */
package crypto.rsa;

import asn1.Asn1Integer;
import rsa.asn1.RsaPublicKey;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public final class RsaPublicKeyImpl implements RSAPublicKey {

    public final BigInteger modulus;
    public final BigInteger publicExponent;

    public RsaPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public RsaPublicKeyImpl(byte[] encodedKey) {
        RsaPublicKey rsaPublicKey = new RsaPublicKey("rpubk");
        rsaPublicKey.decode(encodedKey);
        // The casts require the decoded values to be BigInteger; otherwise construction fails with
        // ClassCastException.
        this.modulus = (BigInteger) rsaPublicKey.getModulus().getValue();
        this.publicExponent = (BigInteger) rsaPublicKey.getPublicExponent().getValue();
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public byte[] getEncoded() {
        // The encoding is rebuilt from the two fields on each call, and any exception in that work
        // surfaces as an unchecked RuntimeException.
        try {
            RsaPublicKey rsaPublicKey = new RsaPublicKey("rpubk");
            rsaPublicKey.setModulus(new Asn1Integer("n", modulus));
            rsaPublicKey.setPublicExponent(new Asn1Integer("e", publicExponent));
            return rsaPublicKey.getEncoded();
        } catch (Exception e) {
            throw new RuntimeException("PANIC");
        }
    }

    @Override
    public String getFormat() {
        return "Acme";
    }

}
