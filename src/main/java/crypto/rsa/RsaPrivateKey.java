/*
 * Holds the eight PKCS #1 private key values as BigIntegers and can DER-encode them as an
 * RSAPrivateKey structure, caching the encoding. The standard RSAPrivateCrtKey getters for the
 * secret values and getEncoded throw UnsupportedOperationException. The values stay reachable
 * through the public fields and the differently named accessors, which the copy constructor uses.
 * finalize drops every reference and passes the cached encoding to CryptoStatus for zeroizing.
 */
package crypto.rsa;

import approved.crypto.CryptoStatus;
import asn1.Asn1Integer;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RsaPrivateKey class uses java.math.BigInteger to store the parameters of a RSA Private Key
 * and implements interface RSAPrivateCrtKey for several of its method
 *
 * NOTE: While the class implements the member that reveal several parameters,
 * the class disables these methods by throwing an exception.
 */

public class RsaPrivateKey implements RSAPrivateCrtKey {

    public BigInteger privateExponent;
    public BigInteger modulus;
    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger primeExpP;
    public BigInteger primeExpQ;
    public BigInteger crtCoefficient;
    public BigInteger publicExponent;
    /**
     * Set on the first encodePkcs1 call and returned from then on, so later changes to the fields
     * do not reach the encoding.
     */
    public byte [] encodedCache;

    /**
     * Creates a RsaPrivateKey from its parameters
     * @param mod Modulus
     * @param pub Public Exponent
     * @param pri Private Exponent
     * @param P Prime One
     * @param Q Prime Two
     * @param dP First CRT Exponent
     * @param dQ Second CRT Exponent
     * @param qInv CRT Coefficient q(inverse)mod p
     */
    public RsaPrivateKey(BigInteger mod, BigInteger pub, BigInteger pri, BigInteger P, BigInteger Q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        // Stores the given references without checking them; a null value only matters to code
        // that later uses it.
        modulus = mod;
        publicExponent = pub;
        privateExponent = pri;
        primeP = P;
        primeQ = Q;
        primeExpP = dP;
        primeExpQ = dQ;
        crtCoefficient = qInv;
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPrivateExponent() {
        throw new UnsupportedOperationException("PrivateExponent exposure denied");
    }

    public BigInteger crtCoefficientValue(){
        return crtCoefficient;
    }

    public BigInteger primePValue(){
        return primeP;
    }
    public BigInteger primeQValue(){
        return primeQ;
    }

    public BigInteger primeP_Exp(){
        return primeExpP;
    }
    public BigInteger primeQ_Exp(){
        return primeExpQ;
    }

    /**
     * Unlike the other accessors, this one throws IllegalArgumentException on a null exponent, so
     * copying a key without d fails.
     */
    public  BigInteger requirePrivateExponent(){
        if(privateExponent != null){
            return privateExponent;
        }
        else
            throw new IllegalArgumentException("private-exponent is null");
    }
    @Override
    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    @Override
    public BigInteger getPrimeP() {
        throw new UnsupportedOperationException("PrimeP exposure denied");
    }

    @Override
    public BigInteger getPrimeQ() {
        throw new UnsupportedOperationException("PrimeQ exposure denied");
    }

    @Override
    public BigInteger getPrimeExponentP() {
        throw new UnsupportedOperationException("PrimeExponentP exposure denied");
    }

    @Override
    public BigInteger getPrimeExponentQ() {
        throw new UnsupportedOperationException("PrimeExponentQ exposure denied");
    }

    @Override
    public BigInteger getCrtCoefficient() {
        throw new UnsupportedOperationException("CrtCoefficient exposure denied");
    }

    @Override
    public void finalize(){
        modulus = null;
        publicExponent = null;
        privateExponent = null;
        primeP = null;
        primeQ = null;
        primeExpP = null;
        primeExpQ = null;
        crtCoefficient = null;

        // The cached bytes hold every secret value, so they are passed to zeroizeBytes before the
        // reference is dropped.
        if(encodedCache != null)
            CryptoStatus.getInstance().zeroizeBytes(encodedCache);
        encodedCache = null;
    }

    @Override
    public byte[] getEncoded() {
        throw new UnsupportedOperationException("Encoded exposure denied");
    }

    public byte [] encodePkcs1(){
        // Callers always get a clone, so writing into the returned array cannot alter the cache
        // that finalize zeroizes.
        if(encodedCache != null)
            return encodedCache.clone();

        rsa.asn1.RsaPrivateKey privateKey = new rsa.asn1.RsaPrivateKey("rprvk");
        // Version 0, followed by n, e, d, p, q, dp, dq and the coefficient in that order, is the
        // two-prime RSAPrivateKey layout of PKCS #1.
        privateKey.setVersion(new Asn1Integer("ver",BigInteger.ZERO));

        privateKey.setModulus(new Asn1Integer("n",modulus));
        privateKey.setPublicExponent(new Asn1Integer("e",publicExponent));
        privateKey.setPrivateExponent(new Asn1Integer("d",privateExponent));
        privateKey.setPrime1(new Asn1Integer("p",primeP));
        privateKey.setPrime2(new Asn1Integer("q",primeQ));
        privateKey.setExponent1(new Asn1Integer("dp",primeExpP));
        privateKey.setExponent2(new Asn1Integer("dq",primeExpQ));
        privateKey.setCoefficient(new Asn1Integer("crt",crtCoefficient));

        encodedCache = privateKey.getEncoded();

        return encodedCache.clone();
    }

    /**
     * Reads the values through the accessors rather than the denied interface getters;
     * encodedCache is not copied, so the new key encodes afresh.
     */
    public RsaPrivateKey(RsaPrivateKey that) {

        modulus = that.getModulus();
        publicExponent = that.getPublicExponent();
        privateExponent = that.requirePrivateExponent();
        primeP = that.primePValue();
        primeQ = that.primeQValue();
        primeExpP = that.primeP_Exp();
        primeExpQ = that.primeQ_Exp();
        crtCoefficient = that.crtCoefficientValue();
    }


    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "PKCS1";
    }

}
