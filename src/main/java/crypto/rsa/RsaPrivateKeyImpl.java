/*
 * Holds an RSA private key reduced to its modulus and private exponent. The constructor decodes
 * the input through RsaPrivateKey, as the CRT variant does, and keeps only those two values plus
 * the input bytes. getEncoded returns the stored bytes when present; only otherwise does it write
 * a DER encoding of the two integers.
 */
package crypto.rsa;

import der.DerWriter;
import rsa.asn1.RsaPrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public final class RsaPrivateKeyImpl implements RSAPrivateKey {
    
    public BigInteger modulus;
    public BigInteger privateExponent;
    public byte[] encoded;

    public RsaPrivateKeyImpl(byte[] encodedKey) {
        decode(encodedKey);
    }

    public final void decode(byte[] encodedKey) {
        RsaPrivateKey rsaPrivateKey = new RsaPrivateKey("rprvk");
        rsaPrivateKey.decode(encodedKey);
        this.modulus = (BigInteger) rsaPrivateKey.getModulus().getValue();
        // the other components are read but only modulus and private exponent are kept
        BigInteger publicExponent = (BigInteger) rsaPrivateKey.getPublicExponent().getValue();
        this.privateExponent = (BigInteger) rsaPrivateKey.getPrivateExponent().getValue();
        BigInteger primeP = (BigInteger) rsaPrivateKey.getPrime1().getValue();
        BigInteger primeQ = (BigInteger) rsaPrivateKey.getPrime2().getValue();
        BigInteger primeExponentP = (BigInteger) rsaPrivateKey.getExponent1().getValue();
        BigInteger primeExponentQ = (BigInteger) rsaPrivateKey.getExponent2().getValue();
        BigInteger crtCoefficient = (BigInteger) rsaPrivateKey.getCoefficient().getValue();
        this.encoded = encodedKey;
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
        return "Acme";
    }

    @Override
    public byte[] getEncoded() {
        // The constructor stores the input bytes, so the fallback below runs only when they were
        // null or the field was cleared afterwards.
        if (this.encoded != null)
            return this.encoded;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DerWriter dos = new DerWriter(bos);
            // The fallback output holds just the two integers, modulus first, not the full
            // structure that decode reads.
            dos.writeInteger(modulus);
            dos.writeInteger(privateExponent);
            dos.flush();
            dos.close();
            return bos.toByteArray();
        } catch (IOException ioe) {
            throw new RuntimeException("PANIC");
        }
    }
}
