/*
 * Tests the module's RSA key generation, encryption, key wrapping and signatures against the JDK's
 * own RSA, plus KCDSA signing and verifying. Three key pairs are built once for the class: one
 * from the module's generator, one from the JDK's default, and a 1015-bit one from the SunRsaSign
 * provider. The helpers ourCipher, ourSign and ourVerify each take a fresh service through
 * getInstance, init, update and the final step, so every check starts from an unused object.
 */
package approved.crypto;

import static org.junit.Assert.*;

import crypto.rsa.RsaPrivateCrtKeyImpl;
import crypto.rsa.RsaPublicKeyImpl;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class PublicKeyTest {

    static KeyPair ours;
    static KeyPair jdk;
    /** 127 bytes long, and a signature plus the modulus still fits in 127 bytes */
    static KeyPair jdk1015;

    @BeforeClass
    public static void keys() throws Exception {
        ApprovedKeyPairGenerator kpg = ApprovedKeyPairGenerator.getInstance("RSA");
        // 1024 bits gives a 128-byte modulus, the length the ciphertexts and padded values below
        // assume.
        kpg.initialize(1024);
        ours = kpg.generateKeyPair();
        KeyPairGenerator j = KeyPairGenerator.getInstance("RSA");
        j.initialize(1024);
        jdk = j.generateKeyPair();
        // the JDK's own provider: one that Robolectric installs rounds odd sizes down
        KeyPairGenerator odd = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        // 1015 bits round up to 127 bytes, and a value below the modulus plus the modulus stays
        // under 2^1016, so it is still 127 bytes.
        odd.initialize(1015);
        jdk1015 = odd.generateKeyPair();
    }

    @Test
    public void rsaKeyPairsHaveTheRequestedSize() {
        assertTrue(ours.getPublic() instanceof RsaPublicKeyImpl);
        assertTrue(ours.getPrivate() instanceof crypto.rsa.RsaPrivateKey);
        assertEquals(1024, ((RSAPublicKey) ours.getPublic()).getModulus().bitLength());
        // generateKeyPair on a generator that was never initialized must throw.
        assertThrows(IllegalArgumentException.class, () -> ApprovedKeyPairGenerator.getInstance("RSA").generateKeyPair());
    }

    static byte[] ourCipher(String name, int mode, java.security.Key key, byte[] in) throws Exception {
        CipherService c = CipherService.getInstance(name);
        c.init(mode, key);
        return c.doFinal(in);
    }

    @Test
    public void rsaEncryptionAgreesWithJdk() throws Exception {
        byte[] msg = "content key 1234".getBytes();
        RSAPrivateCrtKey jdkPriv = (RSAPrivateCrtKey) jdk.getPrivate();
        // Holds only the modulus and private exponent, so decryption must work without the CRT
        // values.
        PrivateKey plain = java.security.KeyFactory.getInstance("RSA")
                .generatePrivate(new RSAPrivateKeySpec(jdkPriv.getModulus(), jdkPriv.getPrivateExponent()));
        String[][] pairs = { { "RSA", "RSA/ECB/PKCS1Padding" }, { "RSA-OAEP", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" } };
        for (String[] n : pairs) {
            // ours encrypts, the JDK decrypts; the JDK encrypts, ours decrypts with each key kind
            Cipher j = Cipher.getInstance(n[1]);
            j.init(Cipher.DECRYPT_MODE, jdkPriv);
            assertArrayEquals(n[0], msg, j.doFinal(ourCipher(n[0], Cipher.ENCRYPT_MODE, jdk.getPublic(), msg)));
            j.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
            byte[] ct = j.doFinal(msg);
            assertArrayEquals(n[0], msg, ourCipher(n[0], Cipher.DECRYPT_MODE, jdkPriv, ct));
            assertArrayEquals(n[0], msg, ourCipher(n[0], Cipher.DECRYPT_MODE, plain, ct));
            byte[] ours2 = ourCipher(n[0], Cipher.ENCRYPT_MODE, ours.getPublic(), msg);
            assertArrayEquals(n[0], msg, ourCipher(n[0], Cipher.DECRYPT_MODE, ours.getPrivate(), ours2));
            // With one ciphertext bit flipped, decryption may throw or return bytes but must not
            // return the message; a throw leaves null, which Arrays.equals never matches to msg.
            ct[ct.length - 1] ^= 1;
            byte[] corrupted;
            try {
                corrupted = ourCipher(n[0], Cipher.DECRYPT_MODE, jdkPriv, ct);
            } catch (Exception e) {
                corrupted = null;
            }
            assertFalse(java.util.Arrays.equals(msg, corrupted));
        }
        crypto.rsa.RsaPrivateKey ourPrivate = (crypto.rsa.RsaPrivateKey) ours.getPrivate();
        // Flipping the first byte of a returned encoding must not harm the key: a fresh
        // encodePkcs1 still rebuilds a CRT key that decrypts.
        ourPrivate.encodePkcs1()[0] ^= 1;
        RsaPrivateCrtKeyImpl crt = new RsaPrivateCrtKeyImpl(ourPrivate.encodePkcs1());
        assertArrayEquals(msg, ourCipher("RSA", Cipher.DECRYPT_MODE, crt,
                ourCipher("RSA", Cipher.ENCRYPT_MODE, ours.getPublic(), msg)));
    }

    @Test(timeout = 20000)
    public void rsaCiphersKeepTheirOwnKeyAndRefuseAlike() throws Exception {
        byte[] msg = "content key 1234".getBytes();
        CipherService first = CipherService.getInstance("RSA");
        first.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
        CipherService second = CipherService.getInstance("RSA");
        // second is set up after first with a different key, and first must still encrypt for its
        // own key.
        second.init(Cipher.ENCRYPT_MODE, jdk1015.getPublic());
        Cipher j = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        j.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
        assertArrayEquals(msg, j.doFinal(first.doFinal(msg)));
        // PKCS#1 v1.5 on a 128-byte modulus holds at most 128 - 11 = 117 bytes, so 118 must be
        // refused.
        assertThrows(IllegalArgumentException.class, () -> first.doFinal(new byte[118]));

        // an EM[0] fault and an lHash fault give the same error
        RSAPublicKey pub = (RSAPublicKey) jdk.getPublic();
        String[] messages = new String[2];
        // Encrypting n-1 and 2 with the public key makes the private step recover them: n-1 has a
        // non-zero leading byte, while 2 has a zero one but cannot hold a valid label hash.
        BigInteger[] ems = { pub.getModulus().subtract(BigInteger.ONE), BigInteger.TWO };
        for (int i = 0; i < 2; i++) {
            // Left-pads the encrypted value to the 128-byte modulus length the decrypter takes.
            byte[] padded = util.ByteArrays.fromBigInteger(ems[i].modPow(pub.getPublicExponent(), pub.getModulus()), 128);
            messages[i] = assertThrows(IllegalArgumentException.class,
                    () -> ourCipher("RSA-OAEP", Cipher.DECRYPT_MODE, jdk.getPrivate(), padded)).getMessage();
        }
        // The same text for both faults means the caller cannot tell which check failed.
        assertEquals(messages[0], messages[1]);

        // blinding on a 4096-bit modulus draws values of 256 to 512 bytes
        assertTrue(crypto.rsa.RsaMath.randomBlindingFactor(BigInteger.ONE.shiftLeft(4095)).bitLength() > 8 * 250);
    }

    @Test
    public void oaepWrapsSecretKeysOnly() throws Exception {
        byte[] secret = new byte[16];
        java.util.Arrays.fill(secret, (byte) 7);
        CipherService wrap = CipherService.getInstance("RSA-OAEP");
        wrap.init(Cipher.WRAP_MODE, ours.getPublic());
        // Plain OAEP decryption recovers the 16 wrapped bytes, so wrapping encrypts the raw key
        // bytes.
        byte[] wrapped = wrap.wrapKey(new SecretKeySpec(secret, "AES"));
        assertArrayEquals(secret, ourCipher("RSA-OAEP", Cipher.DECRYPT_MODE, ours.getPrivate(), wrapped));
        // Private and public keys must both be refused by wrapKey.
        assertThrows(RuntimeException.class, () -> wrap.wrapKey(ours.getPrivate()));
        assertThrows(RuntimeException.class, () -> wrap.wrapKey(ours.getPublic()));
    }

    static byte[] ourSign(String alg, PrivateKey key, byte[] msg) throws Exception {
        SignatureService s = SignatureService.getInstance(alg);
        s.initSign(key);
        s.update(msg);
        return s.sign();
    }

    static boolean ourVerify(String alg, java.security.PublicKey key, byte[] msg, byte[] sig) throws Exception {
        SignatureService s = SignatureService.getInstance(alg);
        s.initVerify(key);
        s.update(msg);
        return s.verify(sig);
    }

    @Test
    public void rsaSignaturesAgreeWithJdk() throws Exception {
        byte[] msg = "signed message".getBytes();
        // Each algorithm is checked both ways: the JDK verifies the module's signature, and the
        // module verifies the JDK's while rejecting another message and a flipped byte.
        for (String alg : new String[] { "MD5withRSA", "SHA1withRSA", "SHA256withRSA" }) {
            Signature j = Signature.getInstance(alg);
            j.initVerify(jdk.getPublic());
            j.update(msg);
            assertTrue(alg, j.verify(ourSign(alg, jdk.getPrivate(), msg)));
            j.initSign(jdk.getPrivate());
            j.update(msg);
            byte[] sig = j.sign();
            assertTrue(alg, ourVerify(alg, jdk.getPublic(), msg, sig));
            assertFalse(alg, ourVerify(alg, jdk.getPublic(), "other".getBytes(), sig));
            sig[5] ^= 1;
            assertFalse(alg, ourVerify(alg, jdk.getPublic(), msg, sig));
        }
        // PSS with MGF1 is checked only against the module itself, with the same round trip,
        // other-message and flipped-byte checks.
        byte[] pss = ourSign("SHA1withRSAandMGF1", ours.getPrivate(), msg);
        assertTrue(ourVerify("SHA1withRSAandMGF1", ours.getPublic(), msg, pss));
        assertFalse(ourVerify("SHA1withRSAandMGF1", ours.getPublic(), "other".getBytes(), pss));
        pss[3] ^= 1;
        assertFalse(ourVerify("SHA1withRSAandMGF1", ours.getPublic(), msg, pss));
        // the signature plus the modulus is the same residue but no valid representative
        byte[] small = ourSign("SHA1withRSAandMGF1", jdk1015.getPrivate(), msg);
        assertTrue(ourVerify("SHA1withRSAandMGF1", jdk1015.getPublic(), msg, small));
        BigInteger n = ((RSAPublicKey) jdk1015.getPublic()).getModulus();
        // Adding n gives a value of the same residue but at least n, which the verifier must
        // refuse though it keeps the 127-byte length.
        byte[] shifted = crypto.util.BigIntegers.toUnsignedBytes(new BigInteger(1, small).add(n));
        assertEquals(small.length, shifted.length);
        assertFalse(ourVerify("SHA1withRSAandMGF1", jdk1015.getPublic(), msg, shifted));

        SignatureService unused = SignatureService.getInstance("SHA1withRSA");
        // Sign and verify on a service that was never initialized are expected to throw.
        assertThrows(IllegalArgumentException.class, unused::sign);
        assertThrows(IllegalArgumentException.class, () -> unused.verify(new byte[1]));
    }

    @Test
    public void kcdsaSignsAndVerifies() throws Exception {
        ApprovedKeyPairGenerator kpg = ApprovedKeyPairGenerator.getInstance("LANNORIX");
        kpg.initialize(1024);
        // Two pairs from one generator; other's public key must not verify pair's signatures.
        KeyPair pair = kpg.generateKeyPair();
        KeyPair other = kpg.generateKeyPair();
        byte[] msg = "kcdsa message".getBytes();
        for (String alg : new String[] { "HAS160withKCDSA", "SHA1withKCDSA" }) {
            byte[] sig = ourSign(alg, pair.getPrivate(), msg);
            assertTrue(alg, ourVerify(alg, pair.getPublic(), msg, sig));
            assertFalse(alg, ourVerify(alg, pair.getPublic(), "other".getBytes(), sig));
            assertFalse(alg, ourVerify(alg, other.getPublic(), msg, sig));
            byte[] changed = sig.clone();
            changed[changed.length - 1] ^= 1;
            assertFalse(alg, ourVerify(alg, pair.getPublic(), msg, changed));
            // only the given range is signed
            SignatureService s = SignatureService.getInstance(alg);
            s.initSign(pair.getPrivate());
            // abc puts 3 bytes before the message, hence offset 3 and count msg.length, and the
            // trailing xyz must stay out.
            s.updateRange(("abc" + "kcdsa message" + "xyz").getBytes(), 3, msg.length);
            assertTrue(alg, ourVerify(alg, pair.getPublic(), msg, s.sign()));
        }
        // Confirms the approved-mode test restored the shared status and that nothing here
        // switched it.
        assertEquals(CryptoStatus.GENERAL_MODE, CryptoStatus.getInstance().getStatus());
    }
}
