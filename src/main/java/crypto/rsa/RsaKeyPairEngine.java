/*
 * Generates RSA key pairs. generateKeyPair draws two primes of about half the size each until
 * their product has exactly keySize bits, then derives d and the CRT values. initialize must be
 * called first, because it supplies both the size and the random source.
 */
package crypto.rsa;

import approved.crypto.KeyPairEngine;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;

/**
 * RSA key pairs with e = 65537, drawn from the SecureRandom given to initialize; the private key
 * carries its CRT values.
 */
public class RsaKeyPairEngine extends KeyPairEngine {

    public static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

    public int keySize;
    public SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        this.keySize = keysize;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        // Splits the bits with the larger half going to p: 2048 gives 1024 and 1024, while 2047
        // gives 1024 and 1023.
        int pBits = (keySize + 1) / 2;
        BigInteger p, q, n;
        do {
            p = primeFor(pBits);
            q = primeFor(keySize - pBits);
            n = p.multiply(q);
        } while (p.equals(q) || n.bitLength() != keySize);
        // Ordered so that p is the larger prime; the coefficient q.modInverse(p) is taken with
        // that order.
        if (p.compareTo(q) < 0) {
            BigInteger t = p;
            p = q;
            q = t;
        }
        BigInteger pm1 = p.subtract(BigInteger.ONE);
        BigInteger qm1 = q.subtract(BigInteger.ONE);
        // d is the inverse of e modulo (p-1)(q-1); primeFor makes sure e shares no factor with p-1
        // or q-1, so the inverse exists.
        BigInteger d = PUBLIC_EXPONENT.modInverse(pm1.multiply(qm1));
        RsaPrivateKey privateKey = new RsaPrivateKey(n, PUBLIC_EXPONENT, d, p, q,
                d.mod(pm1), d.mod(qm1), q.modInverse(p));
        return new KeyPair(new RsaPublicKeyImpl(n, PUBLIC_EXPONENT), privateKey);
    }

    public BigInteger primeFor(int bits) {
        BigInteger prime;
        do {
            prime = BigInteger.probablePrime(bits, random);
        } while (!prime.subtract(BigInteger.ONE).gcd(PUBLIC_EXPONENT).equals(BigInteger.ONE));
        return prime;
    }
}
