/*
 * Checks CryptoUtils against values recomputed with JDK digests and against its own inverses. It
 * covers password key derivation, AES and SEED round trips including SEED decryption split across
 * two calls, random byte counts, and a generated RSA pair that signs and verifies.
 */
package app.crypto;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void keyDerivation() throws Exception {
        // _kdf: SHA-1 iterated 1024 times over password || salt, key 16 bytes, IV from one more hash
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // Password then salt, as default-charset bytes, are hashed 1024 times in all.
        byte[] d = "pwsalt".getBytes();
        for (int i = 0; i < 1024; i++) {
            d = sha1.digest(d);
        }
        byte[] kivs = CryptoUtils._kdf("pw", "salt");
        // SHA-1 gives 20 bytes but the key takes 16, so kivs holds the key at 0 to 15 and the IV
        // at 16 to 31.
        assertArrayEquals(Arrays.copyOf(d, 16), Arrays.copyOf(kivs, 16));
        assertArrayEquals(Arrays.copyOf(sha1.digest(d), 16), Arrays.copyOfRange(kivs, 16, 32));

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] m = md5.digest("pw".getBytes());
        // The first MD5 counts as a round, so starting the loop at 1 gives 1024 hashes in all;
        // profile[1] is one hash further.
        for (int i = 1; i < 1024; i++) {
            m = md5.digest(m);
        }
        Object[] profile = CryptoUtils._kdf4profile("pw".getBytes());
        assertArrayEquals(m, (byte[]) profile[0]);
        assertArrayEquals(md5.digest(m), (byte[]) profile[1]);
    }

    @Test
    public void symmetricHelpersRoundTrip() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 1);
        // The plaintext is long enough to span several blocks, so chaining is exercised.
        byte[] plain = "symmetric helper round trip, three blocks at least".getBytes();
        byte[] aes = CryptoUtils._aes_encrypt(key, iv, plain, 0, plain.length);
        assertArrayEquals(plain, CryptoUtils._aes_decrypt(key, iv, aes, 0, aes.length));
        byte[] seed = CryptoUtils._seed_encrypt(key, iv, plain, 0, plain.length);
        assertArrayEquals(plain, CryptoUtils._seed_decrypt(key, iv, seed, 0, seed.length));
        Object streaming = CryptoUtils._seed_decrypt_init(key, iv);
        // The split at 20 falls inside a block: update returns what it can and doFinal returns the
        // rest, and together they must equal plain.
        byte[] head = CryptoUtils._block_decrypt_update(streaming, seed, 0, 20);
        byte[] rest = CryptoUtils._block_decrypt_doFinal(streaming, seed, 20, seed.length - 20);
        assertArrayEquals(plain, util.ByteArrays.concat(head, rest));
        assertArrayEquals(plain, CryptoUtils._decrypt("pw", "salt", CryptoUtils._encrypt("pw", "salt", plain)));
        assertEquals(24, CryptoUtils._prngNextBytes(24).length);
    }

    @Test
    public void generatedKeyPairSignsAndVerifies() throws Exception {
        Object[] pair = CryptoUtils.generateKeyPair();
        crypto.rsa.RsaPublicKeyImpl pub = new crypto.rsa.RsaPublicKeyImpl((byte[]) pair[0]);
        // The two encodings rebuild keys that share one 2048-bit modulus.
        crypto.rsa.RsaPrivateCrtKeyImpl priv = new crypto.rsa.RsaPrivateCrtKeyImpl((byte[]) pair[1]);
        assertEquals(pub.getModulus(), priv.getModulus());
        assertEquals(2048, pub.getModulus().bitLength());
        byte[] msg = "to sign".getBytes();
        byte[] sig = CryptoUtils._sign(priv, msg, 0, msg.length);
        assertTrue(CryptoUtils._verify(pub, msg, 0, msg.length, sig));
        assertFalse(CryptoUtils._verify(pub, "other".getBytes(), 0, 5, sig));
    }
}
