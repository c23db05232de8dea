/*
 * Checks the module's Digest and MacService against the JDK's MessageDigest and Mac, against fixed
 * known answers, and against an HMAC built by hand from Digest. One Digest object is reused across
 * one-shot, byte-by-byte, ranged and cloned updates, so the tests also pin down that digest and
 * finish leave it ready for new input. The last test switches CryptoStatus into approved mode and
 * back, and restores general mode in a finally block because PublicKeyTest expects that mode.
 */
package approved.crypto;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DigestMacTest {

    static final HexFormat HEX = HexFormat.of();

    /**
     * Builds a repeatable, non-constant input: byte i is i*7+3 cut to a byte, so message(3) is {3,
     * 10, 17}.
     */
    static byte[] message(int length) {
        byte[] m = new byte[length];
        for (int i = 0; i < length; i++) {
            m[i] = (byte) (i * 7 + 3);
        }
        return m;
    }

    @Test
    public void digestsMatchKnownAnswers() throws Exception {
        // Each pair is the module's name, often a spelling the JDK lacks, then the JDK's name for
        // the expected value; length 0 covers empty input and 200 exceeds a 128-byte block.
        String[][] names = { { "SHA1", "SHA-1" }, { "SHA-256", "SHA-256" }, { "SHA384", "SHA-384" },
                { "SHA-512", "SHA-512" }, { "MD2", "MD2" }, { "MD5", "MD5" } };
        for (String[] n : names) {
            for (int length : new int[] { 0, 3, 64, 128, 200 }) {
                byte[] m = message(length);
                byte[] expected = MessageDigest.getInstance(n[1]).digest(m);
                Digest d = Digest.getInstance(n[0]);
                // The one-shot digest must also reset d, since the same object then takes the
                // message again in pieces.
                assertArrayEquals(n[0] + "/" + length, expected, d.digest(m));
                // byte by byte, then a clone that continues on its own
                for (int i = 0; i < length / 2; i++) {
                    d.updateByte(m[i]);
                }
                Digest copy = (Digest) d.clone();
                // Feeds the rest: for length 3, one byte went in singly and this call adds offset
                // 1, count 2.
                d.updateRange(m, length / 2, length - length / 2);
                assertArrayEquals(expected, d.finish());
                copy.update(new byte[] { 1 });
                // d finished after the clone was taken and still matched, so the copy keeps its
                // own state; one extra byte must change its result.
                assertFalse(java.util.Arrays.equals(expected, copy.finish()));
            }
        }
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", HEX.formatHex(Digest.getInstance("HAS-160").digest(abc)));
        assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", HEX.formatHex(Digest.getInstance("HAS160").digest(new byte[0])));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", HEX.formatHex(Digest.getInstance("MD4").digest(abc)));

        // HAS is taken as another spelling, and reset must discard the 64 bytes already fed so the
        // known answer for abc still holds.
        Digest has = Digest.getInstance("HAS");
        has.update(message(64));
        has.reset();
        assertEquals("975e810488cf2a3d49838478124afce4b1c78804", HEX.formatHex(has.digest(abc)));
        Digest sha256 = Digest.getInstance("SHA256");
        sha256.update(message(10));
        sha256.reset();
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(abc), sha256.digest(abc));
    }

    @Test
    public void digestRefusesBadInput() {
        assertThrows(IllegalArgumentException.class, () -> Digest.getInstance("SHA-3"));
        // Offset 4 plus count 7 runs one byte past a 10-byte array.
        assertThrows(IllegalArgumentException.class, () -> Digest.getInstance("SHA-1").updateRange(new byte[10], 4, 7));
    }

    @Test
    public void hmacsMatchRfc2104() throws Exception {
        String[][] names = { { "HmacSHA1", "HmacSHA1" }, { "Hmac_MD5", "HmacMD5" }, { "HmacSHA256", "HmacSHA256" },
                { "HmacSHA384", "HmacSHA384" }, { "Hmac_SHA512", "HmacSHA512" } };
        for (String[] n : names) {
            // A 20-byte key is shorter than every block, while 131 bytes exceeds both the 64- and
            // 128-byte blocks, so that key is hashed first.
            for (byte[] key : new byte[][] { message(20), message(131) }) {
                byte[] data = message(300);
                Mac jdk = Mac.getInstance(n[1]);
                jdk.init(new SecretKeySpec(key, n[1]));
                MacService mac = MacService.getInstance(n[0]);
                mac.init(new SecretKeySpec(key, n[1]));
                MacService copy = (MacService) mac.clone();
                // A second doFinal must give the same tag, so doFinal returns the MAC to its keyed
                // state; the copy, cloned before any data, must agree too.
                assertArrayEquals(n[0], jdk.doFinal(data), mac.doFinal(data));
                assertArrayEquals(jdk.doFinal(data), mac.doFinal(data));
                assertArrayEquals(jdk.doFinal(data), copy.doFinal(data));
            }
        }
        // HMAC over the module's own MD4, MD2 and HAS-160 (RFC 2104 by hand)
        for (String[] n : new String[][] { { "HmacMD4", "MD4", "64" }, { "HmacMD2", "MD2", "16" }, { "HmacHAS160", "HAS-160", "64" } }) {
            byte[] key = message(100);
            // Block sizes in bytes for the inner hash; the 100-byte key exceeds each, so it is
            // hashed and then zero-filled to the block.
            int block = Integer.parseInt(n[2]);
            byte[] k = Digest.getInstance(n[1]).digest(key);
            byte[] ipad = new byte[block], opad = new byte[block];
            for (int i = 0; i < block; i++) {
                // Pads the hashed key with zeros up to the block, then XORs with the RFC 2104
                // inner and outer constants.
                byte b = i < k.length ? k[i] : 0;
                ipad[i] = (byte) (b ^ 0x36);
                opad[i] = (byte) (b ^ 0x5c);
            }
            Digest inner = Digest.getInstance(n[1]);
            inner.update(ipad);
            inner.update("data".getBytes());
            Digest outer = Digest.getInstance(n[1]);
            outer.update(opad);
            byte[] expected = outer.digest(inner.finish());
            MacService mac = MacService.getInstance(n[0]);
            mac.init(new SecretKeySpec(key, n[0]));
            assertArrayEquals(n[0], expected, mac.doFinal("data".getBytes()));
        }
    }

    @Test
    public void macRefusesUseBeforeInitAndNullKey() {
        MacService mac = MacService.getInstance("HmacSHA1");
        // Both doFinal before init and init with a null key are expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> mac.doFinal(new byte[1]));
        assertThrows(IllegalArgumentException.class, () -> mac.init(null));
    }

    @Test
    public void approvedModeRefusesNonApprovedAlgorithms() {
        CryptoStatus status = CryptoStatus.getInstance();
        // In general mode a non-approved algorithm is allowed and must leave the status unchanged.
        Digest.getInstance("MD5");
        assertEquals(CryptoStatus.GENERAL_MODE, status.getStatus());
        try {
            // From here on MD5, MD4, HMAC-MD2, both RSA signatures and AES-CBC must be refused,
            // while the HAS-160, SEED, KCDSA and RNG names still resolve, a lower-case one
            // included.
            status.finishSelfTest(true);
            assertEquals(CryptoStatus.APPROVED_MODE, status.getStatus());
            assertThrows(ApprovedModeException.class, () -> Digest.getInstance("MD5"));
            assertThrows(ApprovedModeException.class, () -> Digest.getInstance("MD4"));
            assertThrows(ApprovedModeException.class, () -> MacService.getInstance("HmacMD2"));
            assertThrows(ApprovedModeException.class, () -> SignatureService.getInstance("MD5withRSA"));
            assertThrows(ApprovedModeException.class, () -> SignatureService.getInstance("SHA256withRSA"));
            assertThrows(ApprovedModeException.class, () -> CipherService.getInstance("AES/CBC/PKCS5Padding"));
            assertNotNull(Digest.getInstance("HAS-160"));
            assertNotNull(MacService.getInstance("HmacSHA256"));
            assertNotNull(CipherService.getInstance("SEED/CBC/PKCS5Padding"));
            assertNotNull(SignatureService.getInstance("HAS160withKCDSA"));
            assertNotNull(SignatureService.getInstance("sha1withkcdsa"));
            for (String rng : new String[] { "DSA-RNG-SHA1", "DSA-RNG-ARIA", "DSA-RNG-SEED", "LANNORIX-RNG-HAS160" }) {
                assertNotNull(ApprovedRandom.getInstance(rng));
            }
        } finally {
            // Restoring in finally keeps general mode even when an assertion above fails.
            status.finishSelfTest(false);
        }
        assertEquals(CryptoStatus.GENERAL_MODE, status.getStatus());
        assertNotNull(Digest.getInstance("MD5"));
        byte[] secret = { 1, 2, 3 };
        // zeroizeBytes must overwrite the array in place with zeros.
        status.zeroizeBytes(secret);
        assertArrayEquals(new byte[3], secret);
    }
}
