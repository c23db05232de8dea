/*
 * Signs and verifies RSA PKCS#1 v1.5 over a hash that subclasses choose by name and by DigestInfo
 * prefix. initSign or initVerify loads the key numbers into fields and resets the digest,
 * updateRange feeds the digest, and sign or verify finishes it. Each init therefore starts a fresh
 * message, and each sign or verify uses up the hash. Both directions share the same fields, so the
 * last init decides which key is in use.
 */
package crypto.rsa;

import approved.crypto.Digest;
import approved.crypto.SignatureEngine;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import util.ByteArrays;

/**
 * PKCS#1 v1.5 signature: the DigestInfo (the subclass's prefix and the hash) padded with block
 * type 01, then the private operation; verify reverses it and compares.
 */
public abstract class DigestAlgorithm extends SignatureEngine {

    public final Digest digest;
    /**
     * initVerify sets only modulus and publicExponent and leaves the private values from any
     * earlier initSign.
     */
    public BigInteger modulus, publicExponent, privateExponent;
    public BigInteger primeP, primeQ, crtCoefficient;

    public DigestAlgorithm(String digestName) {
        digest = Digest.getInstance(digestName);
    }

    public abstract byte[] getDigestInfoPrefix();

    @Override
    public void initSign(PrivateKey key) throws InvalidKeyException {
        // RsaPrivateKey is tested first, then the standard CRT interface. Any other key is cast to
        // RSAPrivateKey and carries no CRT values, so the public exponent, primes and coefficient
        // become null.
        try {
            if (key instanceof RsaPrivateKey) {
                RsaPrivateKey rsaKey = (RsaPrivateKey) key;
                modulus = rsaKey.getModulus();
                publicExponent = rsaKey.getPublicExponent();
                privateExponent = rsaKey.requirePrivateExponent();
                primeP = rsaKey.primePValue();
                primeQ = rsaKey.primeQValue();
                crtCoefficient = rsaKey.crtCoefficientValue();
            } else if (key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
                modulus = rsaKey.getModulus();
                publicExponent = rsaKey.getPublicExponent();
                privateExponent = rsaKey.getPrivateExponent();
                primeP = rsaKey.getPrimeP();
                primeQ = rsaKey.getPrimeQ();
                crtCoefficient = rsaKey.getCrtCoefficient();
            } else {
                RSAPrivateKey rsaKey = (RSAPrivateKey) key;
                modulus = rsaKey.getModulus();
                privateExponent = rsaKey.getPrivateExponent();
                publicExponent = primeP = primeQ = crtCoefficient = null;
            }
        } catch (RuntimeException e) {
            throw new InvalidKeyException("unsupported key format");
        }
        // Drops anything hashed before, so the signature covers only data given after init.
        digest.reset();
    }

    @Override
    public void initVerify(PublicKey key) throws InvalidKeyException {
        if (!(key instanceof RSAPublicKey)) {
            throw new InvalidKeyException("Not an RSA public key");
        }
        modulus = ((RSAPublicKey) key).getModulus();
        publicExponent = ((RSAPublicKey) key).getPublicExponent();
        digest.reset();
    }

    @Override
    public void updateRange(byte[] b, int offset, int len) {
        digest.updateRange(b, offset, len);
    }

    public int modulusLength() {
        // Bytes needed to hold the modulus, rounded up: 2048 bits give 256, and 2047 bits also
        // give 256.
        return (modulus.bitLength() + 7) / 8;
    }

    public byte[] digestInfo() {
        // Finishing the digest ends this message's hash, so digestInfo is meant to be called once
        // per sign or verify.
        return ByteArrays.concat(getDigestInfoPrefix(), digest.finish());
    }

    @Override
    public byte[] sign() {
        int k = modulusLength();
        // The DigestInfo is padded with block type 01 to k bytes, then the private operation runs
        // with whatever CRT values initSign found.
        byte[] block = Pkcs1Padding.pad(k, digestInfo(), (byte) 0x01, false);
        BigInteger s = RsaMath.privateModPow(new BigInteger(1, block), modulus, publicExponent,
                privateExponent, primeP, primeQ, crtCoefficient);
        // Written out at the modulus length k.
        return ByteArrays.fromBigInteger(s, k);
    }

    @Override
    public boolean verify(byte[] signature) {
        int k = modulusLength();
        // Taken before the checks below, so the digest is finished even when the signature is
        // rejected.
        byte[] expected = digestInfo();
        BigInteger s = new BigInteger(1, signature);
        // A signature of the wrong length, or one not below the modulus, fails without any RSA
        // operation.
        if (signature.length != k || s.compareTo(modulus) >= 0) {
            return false;
        }
        // The public operation recovers the padded block, which is then unpadded and must equal
        // the expected DigestInfo byte for byte.
        byte[] block = ByteArrays.fromBigInteger(RsaMath.modPow(s, modulus, publicExponent), k);
        return Arrays.equals(expected, Pkcs1Padding.unpad(k, block, true));
    }
}
