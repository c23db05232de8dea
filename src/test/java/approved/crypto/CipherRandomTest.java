/*
 * Tests CipherService and ApprovedRandom. Block ciphers are checked against fixed expected
 * outputs, and modes and paddings against the JDK Cipher. Further tests cover 21-byte triple-DES
 * keys, refusal of bad keys, unsupported names and use before init, key wrapping with the
 * error-status lock, and the random generators with their helper methods.
 */
package approved.crypto;

import static org.junit.Assert.*;

import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherRandomTest {

    static final HexFormat HEX = HexFormat.of();

    /**
     * Encrypts one hex block under a hex key with no padding, so the plaintext must be a whole
     * number of blocks.
     */
    static byte[] ecb(String name, String key, String plain) throws Exception {
        CipherService c = CipherService.getInstance(name + "/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HEX.parseHex(key), name));
        return c.doFinal(HEX.parseHex(plain));
    }

    @Test
    public void blockCiphersMatchKnownAnswers() throws Exception {
        // Each cipher must turn its fixed key and block into exactly the expected hex.
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", HEX.formatHex(ecb("AES",
                "009e604a6e419cd6a010ed980eea3d8a", "00112233445566778899aabbccddeeff")));
        assertEquals("5ebac6e0054e166819aff1cc6d346cdb", HEX.formatHex(ecb("SEED",
                "00000000000000000000000000000000", "009e604a6e419cd6a010ed980eea3d8a")));
        assertEquals("d718fbd6ab644c739da95f3be6451778", HEX.formatHex(ecb("ARIA",
                "009e604a6e419cd6a010ed980eea3d8a", "00112233445566778899aabbccddeeff")));
        // RFC 2268: 8-byte key, 63 effective bits
        CipherService rc2 = CipherService.getInstance("RC2/ECB/NoPadding");
        rc2.initWithParams(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "RC2"), new RC2ParameterSpec(63));
        assertEquals("ebb773f993278eff", HEX.formatHex(rc2.doFinal(new byte[8])));
        // a plain init afterwards takes the default effective key bits again
        rc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "RC2"));
        // The JDK cipher with the same 16-byte key and no parameters is the reference; equal
        // output shows that the 63-bit setting did not carry over.
        Cipher jdkRc2 = Cipher.getInstance("RC2/ECB/NoPadding");
        jdkRc2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "RC2"));
        assertArrayEquals(jdkRc2.doFinal(new byte[8]), rc2.doFinal(new byte[8]));
    }

    /**
     * Uses key bytes i * 13 + 1, an IV of 9s and 77 bytes of plaintext, which is not a whole
     * block. Padding therefore completes the last block, so 77 bytes become 80 under 8- or 16-byte
     * blocks and stay 77 for RC4.
     */
    static void agreesWithJdk(String ours, String jdkName, int keyLength, int ivLength) throws Exception {
        byte[] key = new byte[keyLength];
        byte[] iv = new byte[ivLength];
        for (int i = 0; i < keyLength; i++) {
            key[i] = (byte) (i * 13 + 1);
        }
        Arrays.fill(iv, (byte) 9);
        byte[] plain = new byte[77];
        Arrays.fill(plain, (byte) 'p');
        // The key algorithm is the text before the first slash, so AES/CBC/PKCS5Padding gives AES
        // and ARCFOUR stays whole.
        String alg = jdkName.split("/")[0];
        Cipher jdk = Cipher.getInstance(jdkName);
        // A zero IV length is used for ECB and RC4, which take no IV.
        if (ivLength > 0) {
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), new IvParameterSpec(iv));
        } else {
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg));
        }
        byte[] expected = jdk.doFinal(plain);

        CipherService enc = CipherService.getInstance(ours);
        enc.initWithParams(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), ivLength > 0 ? new IvParameterSpec(iv) : null);
        assertArrayEquals(ours, expected, enc.doFinal(plain));
        // A second doFinal on the same input must match, so doFinal must leave the cipher ready to
        // start again from the initial IV.
        assertArrayEquals(ours + " after doFinal", expected, enc.doFinal(plain));

        // streaming decryption in odd pieces
        CipherService dec = CipherService.getInstance(ours);
        dec.initWithParams(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg), ivLength > 0 ? new IvParameterSpec(iv) : null);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Pieces of 5, 16, 1 and 23 bytes cross block edges, so partial blocks must be buffered.
        // doFinal gets the rest: 35 of 80 bytes, or 32 of the 77 bytes for RC4.
        int[] pieces = { 5, 16, 1, 23 };
        int pos = 0;
        for (int p : pieces) {
            out.writeBytes(dec.update(expected, pos, p));
            pos += p;
        }
        out.writeBytes(dec.doFinal(expected, pos, expected.length - pos));
        assertArrayEquals(ours, plain, out.toByteArray());
    }

    @Test
    public void modesAndPaddingAgreeWithJdk() throws Exception {
        agreesWithJdk("AES/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", 16, 16);
        agreesWithJdk("AES/ECB/PKCS5Padding", "AES/ECB/PKCS5Padding", 32, 0);
        agreesWithJdk("DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", 8, 8);
        agreesWithJdk("DESede/CBC/PKCS5Padding", "DESede/CBC/PKCS5Padding", 24, 8);
        agreesWithJdk("RC2/CBC/PKCS5Padding", "RC2/CBC/PKCS5Padding", 16, 8);
        // RC4 goes by ARCFOUR in the JDK; as a stream cipher it has no IV or padding.
        agreesWithJdk("RC4", "ARCFOUR", 16, 0);
    }

    @Test
    public void tripleDesTakes21ByteKeys() throws Exception {
        byte[] key21 = new byte[21];
        Arrays.fill(key21, (byte) 0x5a);
        // Only a round trip is checked: a 21-byte key is accepted under the DES-EDE name and
        // decrypts what it encrypted, with seven padded to one 8-byte block.
        CipherService enc = CipherService.getInstance("DES-EDE/ECB/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key21, "DESede"));
        byte[] ct = enc.doFinal("seven".getBytes());
        CipherService dec = CipherService.getInstance("DES-EDE/ECB/PKCS5Padding");
        dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key21, "DESede"));
        assertEquals("seven", new String(dec.doFinal(ct)));
    }

    @Test
    public void refusesBadKeysPaddingModesAndUseBeforeInit() throws Exception {
        assertThrows(InvalidKeyException.class, () -> CipherService.getInstance("AES/CBC/PKCS5Padding")
                .init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[15], "AES")));
        // A 16-byte DESede key is refused, while 24-byte and 21-byte keys are accepted elsewhere
        // in these tests.
        assertThrows(InvalidKeyException.class, () -> CipherService.getInstance("DESede/ECB/NoPadding")
                .init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "DESede")));
        // Unsupported modes and paddings fail in getInstance; a cipher that was never initialised
        // fails at doFinal.
        assertThrows(IllegalArgumentException.class, () -> CipherService.getInstance("SEED/CTR/PKCS5Padding"));
        assertThrows(IllegalArgumentException.class, () -> CipherService.getInstance("SEED/CBC/ISO10126Padding"));
        assertThrows(IllegalArgumentException.class, () -> CipherService.getInstance("SEED").doFinal(new byte[16]));

        CipherService dec = CipherService.getInstance("SEED/ECB/PKCS5Padding");
        dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "SEED"));
        // The decrypted block ends in 0x0f, which would claim 15 bytes of 0x0f padding that are
        // not there.
        assertThrows(BadPaddingException.class, () -> dec.doFinal(ecb("SEED", "00000000000000000000000000000000",
                "009e604a6e419cd6a010ed980eea3d8a")));
        CipherService noPad = CipherService.getInstance("SEED/ECB/NoPadding");
        noPad.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SEED"));
        // 15 bytes is not a whole 16-byte block, and with no padding nothing fills it.
        assertThrows(IllegalBlockSizeException.class, () -> noPad.doFinal(new byte[15]));
    }

    @Test
    public void wrapKeyEncryptsTheKeyEncoding() throws Exception {
        byte[] seedKey = new byte[16];
        Arrays.fill(seedKey, (byte) 3);
        SecretKeySpec kek = new SecretKeySpec(seedKey, "ARIA");
        byte[] secret = "sixteen byte key".getBytes();
        // This key's encoding is the same 16 bytes, so wrapping either key must unwrap to the same
        // bytes.
        crypto.keys.EncodableRsaKey encodable = new crypto.keys.EncodableRsaKey("RSA", "RAW", secret);
        for (java.security.Key key : new java.security.Key[] { new SecretKeySpec(secret, "AES"), encodable }) {
            CipherService wrap = CipherService.getInstance("ARIA/ECB/PKCS5Padding");
            wrap.init(Cipher.WRAP_MODE, kek);
            byte[] wrapped = wrap.wrapKey(key);
            CipherService unwrap = CipherService.getInstance("ARIA/ECB/PKCS5Padding");
            // Unwrapping by plain decryption shows that the wrapped form is just the padded,
            // encrypted encoding.
            unwrap.init(Cipher.DECRYPT_MODE, kek);
            assertArrayEquals(secret, unwrap.doFinal(wrapped));
        }
        // SEED keyed by the EncodableRsaKey itself
        CipherService seed = CipherService.getInstance("SEED/ECB/NoPadding");
        // SEED takes its key from the encoding whatever the key's algorithm label says, so the
        // result equals ecb with those bytes as hex.
        seed.init(Cipher.ENCRYPT_MODE, encodable);
        assertArrayEquals(ecb("SEED", HEX.formatHex(secret), "00000000000000000000000000000000"), seed.doFinal(new byte[16]));
        // wrapKey on a cipher that was never initialised throws.
        assertThrows(RuntimeException.class, () -> CipherService.getInstance("AES").wrapKey(kek));

        CipherService locked = CipherService.getInstance("ARIA/ECB/PKCS5Padding");
        locked.init(Cipher.WRAP_MODE, kek);
        // Under ON_ERROR even an initialised cipher refuses to wrap. The finally block restores
        // GENERAL_MODE because the status comes from one shared instance that later tests would
        // otherwise inherit.
        CryptoStatus.getInstance().setStatus(CryptoStatus.ON_ERROR);
        try {
            assertThrows(ApprovedModeException.class, () -> locked.wrapKey(kek));
        } finally {
            CryptoStatus.getInstance().setStatus(CryptoStatus.GENERAL_MODE);
        }
    }

    @Test
    public void approvedRandomsDrawDistinctBytes() {
        // Each generator, after the same seed and an odd 2-byte draw, must give two different
        // 40-byte blocks that are not all zero, and must refuse an empty request.
        for (String name : new String[] { "DSA-RNG-SHA1", "DSA-RNG-ARIA", "DSA-RNG-SEED", "LANNORIX-RNG-HAS160" }) {
            ApprovedRandom random = ApprovedRandom.getInstance(name);
            random.setSeed(new byte[] { 1, 2, 3, 4 });
            byte[] a = new byte[2];
            byte[] b = new byte[40];
            byte[] c = new byte[40];
            random.nextBytes(a);
            random.nextBytes(b);
            random.nextBytes(c);
            assertFalse(name, Arrays.equals(b, c));
            assertFalse(name, Arrays.equals(b, new byte[40]));
            assertThrows(RuntimeException.class, () -> random.nextBytes(new byte[0]));
        }
    }

    @Test
    public void seedValuesAndOffsetBlocksReachTheGenerators() throws Exception {
        byte[] bigEndian = HEX.parseHex("0102030405060708");
        // Both longToBytes helpers write the long big-endian in 8 bytes.
        assertArrayEquals(bigEndian, crypto.prng.Has160RandomGenerator.longToBytes(0x0102030405060708L));
        assertArrayEquals(bigEndian, crypto.prng.AbstractSha1RandomGenerator.longToBytes(0x0102030405060708L));

        crypto.prng.Sha1RandomGenerator sha1 = new crypto.prng.Sha1RandomGenerator();
        byte[] block = "twenty bytes of data".getBytes();
        byte[] inside = new byte[25];
        System.arraycopy(block, 0, inside, 5, 20);
        // A block at offset 5 of a larger array must transform exactly like the same block at
        // offset 0.
        assertArrayEquals(sha1.transform(1, 2, 3, 4, 5, block, 0), sha1.transform(1, 2, 3, 4, 5, inside, 5));
    }
}
