/*
 * Holds an RSA private key in CRT form, with all eight components kept as public mutable fields.
 * The constructor decodes the encoded key through RsaPrivateKey and copies each component out, and
 * the getters return those fields. getEncoded rebuilds an encoding from the fields on every call,
 * so it reflects any later change to them.
 */
package crypto.rsa;

import asn1.Asn1Integer;
import rsa.asn1.RsaPrivateKey;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

public final class RsaPrivateCrtKeyImpl implements RSAPrivateCrtKey {
    
    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger primeExponentP;
    public BigInteger primeExponentQ;
    public BigInteger crtCoefficient;
    public byte[] encoded = null;

    public RsaPrivateCrtKeyImpl(byte[] encodedKey) {
        decode(encodedKey);
    }

    /**
     * Each getValue() result is cast to BigInteger, so a component that decodes to another type
     * raises ClassCastException. Every field is replaced, so calling this again reloads the key
     * from new bytes.
     */
    public final void decode(byte[] encodedKey) {
        RsaPrivateKey rsaPrivateKey = new RsaPrivateKey("rprvk");
        rsaPrivateKey.decode(encodedKey);
        this.modulus = (BigInteger) rsaPrivateKey.getModulus().getValue();
        this.publicExponent = (BigInteger) rsaPrivateKey.getPublicExponent().getValue();
        this.privateExponent = (BigInteger) rsaPrivateKey.getPrivateExponent().getValue();
        this.primeP = (BigInteger) rsaPrivateKey.getPrime1().getValue();
        this.primeQ = (BigInteger) rsaPrivateKey.getPrime2().getValue();
        this.primeExponentP = (BigInteger) rsaPrivateKey.getExponent1().getValue();
        this.primeExponentQ = (BigInteger) rsaPrivateKey.getExponent2().getValue();
        this.crtCoefficient = (BigInteger) rsaPrivateKey.getCoefficient().getValue();
        // The input array is stored as given, not copied.
        this.encoded = encodedKey;
    }

    @Override
    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    @Override
    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    @Override
    public BigInteger getPrimeP() {
        return primeP;
    }

    @Override
    public BigInteger getPrimeQ() {
        return primeQ;
    }

    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "PKCS1";
    }

    @Override
    public byte[] getEncoded() {
        // The components are set in this order: version, modulus, public and private exponent, the
        // two primes, their exponents, then the coefficient. The version is always written as
        // zero, since decode never reads it from the input.
        RsaPrivateKey rsaPrivateKey = new RsaPrivateKey("rprvk");
        rsaPrivateKey.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        rsaPrivateKey.setModulus(new Asn1Integer("n", modulus));
        rsaPrivateKey.setPublicExponent(new Asn1Integer("e", publicExponent));
        rsaPrivateKey.setPrivateExponent(new Asn1Integer("d", privateExponent));
        rsaPrivateKey.setPrime1(new Asn1Integer("p", primeP));
        rsaPrivateKey.setPrime2(new Asn1Integer("q", primeQ));
        rsaPrivateKey.setExponent1(new Asn1Integer("dp", primeExponentP));
        rsaPrivateKey.setExponent2(new Asn1Integer("dq", primeExponentQ));
        rsaPrivateKey.setCoefficient(new Asn1Integer("crt", crtCoefficient));
        return rsaPrivateKey.getEncoded();
    }
}
