/*
 * Tests PbeCipher, which password-encrypts PKCS#1 RSA private keys, against the JDK and Bouncy
 * Castle. One RSA key pair is made per class, and its PKCS#8 encoding is unpacked to the PKCS#1
 * bytes that every test uses. The tests round-trip keys under each scheme, have the JDK decrypt
 * the PKCS#12-scheme output, read a SEED-CBC blob built by hand, and check encrypt's four output
 * formats and the CryptoUtils wrappers.
 */
package pbe;

import static org.junit.Assert.*;

import app.crypto.CryptoUtils;
import app.x509.AlgorithmIdentifier;
import asn1.Asn1Identifier;
import asn1.Asn1OctetString;
import pkcs7.EncryptedContentInfo;
import pkcs7.EncryptedData;
import pkcs8.EncryptedPrivateKeyInfo;
import pkcs8.PrivateKeyInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class PbeCipherTest {

    static KeyPair jdk;
    static byte[] pkcs1;
    static final byte[] CERT = "certificate bytes".getBytes();

    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        jdk = kpg.generateKeyPair();
        PrivateKeyInfo pki = new PrivateKeyInfo("pki");
        pki.decode(jdk.getPrivate().getEncoded());
        // The privateKey field's value is the content of the PKCS#8 OCTET STRING, which is the
        // PKCS#1 RSAPrivateKey DER.
        pkcs1 = (byte[]) pki.getPrivateKey().getValue();
    }

    @Test
    public void privateKeysRoundTripUnderEachScheme() {
        PbeCipher cipher = new PbeCipher("secret");
        String[] schemes = { "1.2.410.200004.1.15", "1.2.410.200004.1.4.2", "1.2.840.113549.1.12.1.3",
                "1.2.840.113549.1.12.1.6", "1.2.410.200004.1.4" };
        for (String scheme : schemes) {
            // Only this scheme is encrypted with the pbes2 flag set.
            boolean pbes2 = scheme.equals("1.2.410.200004.1.4");
            // decodePrivateKey returns the key bytes, the certificate bytes and the decrypted
            // PrivateKeyInfo encoding. The third must equal encodePrivateKeyInfo of the same key
            // and certificate, so the certificate travels inside the plaintext.
            Object[] out = cipher.decodePrivateKey(cipher.encryptPrivateKey(pbes2, scheme, pkcs1, CERT));
            assertArrayEquals(scheme, pkcs1, (byte[]) out[0]);
            assertArrayEquals(scheme, CERT, (byte[]) out[1]);
            assertArrayEquals(scheme, PbeCipher.encodePrivateKeyInfo(pkcs1, CERT), (byte[]) out[2]);
        }
        // With a null certificate, the decoded certificate slot is null.
        Object[] noCert = cipher.decodePrivateKey(cipher.encryptDefault(pkcs1, null));
        assertArrayEquals(pkcs1, (byte[]) noCert[0]);
        assertNull(noCert[1]);
        byte[] enc = cipher.encryptDefault(pkcs1, CERT);
        // A wrong password must fail with IllegalArgumentException rather than return garbage key
        // bytes.
        assertThrows(IllegalArgumentException.class, () -> new PbeCipher("wrong").decodePrivateKey(enc));
    }

    @Test
    public void pbkdf2AgreesWithJdkPastTheFirstBlock() throws Exception {
        byte[] salt = "saltsalt".getBytes();
        byte[] jdkKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("secret".toCharArray(), salt, 5, 40 * 8)).getEncoded();
        // 40 bytes is two 20-byte HMAC-SHA1 blocks, so the second block is checked. The JDK takes
        // the length in bits, hence 40 * 8.
        assertArrayEquals(jdkKey, PbeCipher.pbkdf2("secret".getBytes(), salt, 5, 40));
    }

    @Test
    public void pkcs12SchemesAreReadByTheJdk() throws Exception {
        String[][] schemes = { { "1.2.840.113549.1.12.1.3", "PBEWithSHA1AndDESede" },
                { "1.2.840.113549.1.12.1.6", "PBEWithSHA1AndRC2_40" } };
        for (String[] s : schemes) {
            byte[] enc = new PbeCipher("secret").encryptPrivateKey(false, s[0], pkcs1, null);
            javax.crypto.EncryptedPrivateKeyInfo epki = new javax.crypto.EncryptedPrivateKeyInfo(enc);
            Cipher c = Cipher.getInstance(s[1]);
            // The key spec carries only the password, because the JDK reads the salt and count
            // from the algorithm parameters in PbeCipher's output.
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(s[1]).generateSecret(new PBEKeySpec("secret".toCharArray())),
                    epki.getAlgParameters());
            // The JDK's plaintext is encodePrivateKeyInfo with no certificate, so that encoding is
            // what encryptPrivateKey encrypts.
            assertArrayEquals(s[1], PbeCipher.encodePrivateKeyInfo(pkcs1, null), c.doFinal(epki.getEncryptedData()));
        }
    }

    @Test
    public void readsSeedCbcWithSaltAndCountInOneOctetString() throws Exception {
        byte[] salt = HexFormat.of().parseHex("0102030405060708");
        byte[] pki = PbeCipher.encodePrivateKeyInfo(pkcs1, null);
        // key: SHA-1 iterated 1024 times over password || salt; the IV is fixed
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each byte to one char and back unchanged, so this digests the password
        // bytes followed by the raw salt.
        byte[] d = sha1.digest(("secret" + new String(salt, "ISO-8859-1")).getBytes("ISO-8859-1"));
        // The loop starts at 1 because the digest above is the first of the 1024 rounds.
        for (int i = 1; i < 1024; i++) {
            d = sha1.digest(d);
        }
        Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        // SEED takes 16-byte keys, so only the first 16 of the 20 SHA-1 bytes are used. The
        // provider is passed directly, so it need not be registered.
        seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(d, 0, 16, "SEED"), new IvParameterSpec("0123456789012345".getBytes()));

        AlgorithmIdentifier alg = AlgorithmIdentifier.create("alg", "1.2.410.200004.1.4");
        Asn1Identifier params = new Asn1Identifier("parameters");
        byte[] saltAndCount = HexFormat.of().parseHex("04080102030405060708020204" + "00");
        // The parameters are one OCTET STRING holding saltAndCount. decodePrivateKey must find the
        // salt and the count inside it to derive the key above.
        params.setValue(new Asn1OctetString("p", saltAndCount).getEncoded());
        alg.setParameters(params);
        EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo("epki");
        epki.setEncryptionAlgorithm(alg);
        epki.setEncryptedData(new Asn1OctetString("data", seed.doFinal(pki)));

        assertArrayEquals(pkcs1, (byte[]) new PbeCipher("secret").decodePrivateKey(epki.getEncoded())[0]);
    }

    @Test
    public void encryptWritesEachFormat() {
        PbeCipher cipher = new PbeCipher("secret");
        byte[] data = PbeCipher.encodePrivateKeyInfo(pkcs1, null);
        // Format 0 is checked only for a length that is a whole number of 16-byte blocks.
        assertEquals(0, cipher.encrypt(false, "1.2.410.200004.1.15", data, 0).length % 16);
        assertArrayEquals(data, cipher.decryptEncoded(cipher.encrypt(false, "1.2.410.200004.1.15", data, 1)));

        EncryptedContentInfo info = new EncryptedContentInfo("info");
        // Format 2 is a PKCS#7 EncryptedContentInfo of the encrypted-data type. With pbes2 set,
        // its algorithm is the PBES2 identifier.
        info.decode(cipher.encrypt(true, "1.2.410.200004.1.4", data, 2));
        assertEquals("1.2.840.113549.1.7.6", info.contentType.getValue());
        assertEquals("1.2.840.113549.1.5.13", info.encryptionAlgorithm.getAlgorithm().getValue());
        // parseParams combines the algorithm identifier with the ciphertext into the PbeParams
        // that decrypt consumes.
        PbeParams params = PbeCipher.parseParams(info.encryptionAlgorithm, (byte[]) info.encryptedContent.getValue());
        assertArrayEquals(data, cipher.decrypt(params));

        EncryptedData encData = new EncryptedData("data");
        // Format 3 wraps the EncryptedContentInfo in an EncryptedData of version 0.
        encData.decode(cipher.encrypt(false, "1.2.410.200004.1.15", data, 3));
        assertEquals(java.math.BigInteger.ZERO, encData.version.getValue());
        EncryptedContentInfo inner = encData.encryptedContentInfo;
        assertArrayEquals(data, cipher.decrypt(PbeCipher.parseParams(inner.encryptionAlgorithm,
                (byte[]) inner.encryptedContent.getValue())));
    }

    @Test
    public void cryptoUtilsPbeAndPkcs8Key() throws Exception {
        byte[] enc = CryptoUtils._pbeEncrypt("pw", pkcs1);
        assertArrayEquals(pkcs1, (byte[]) CryptoUtils._pbeDecrypt("pw", enc)[0]);

        // The key is parsed from its PKCS#8 encoding, then checked with an RSA round trip and with
        // a signature over bytes 0 to msg.length.
        RSAPrivateKey key = CryptoUtils.getRSAPrivateKey(jdk.getPrivate().getEncoded());
        byte[] msg = "m".getBytes();
        assertArrayEquals(msg, CryptoUtils._rsa_decrypt(key, CryptoUtils._rsa_encrypt(jdk.getPublic(), msg)));
        byte[] sig = CryptoUtils._sign(key, msg, 0, msg.length);
        assertTrue(CryptoUtils._verify(jdk.getPublic(), msg, 0, msg.length, sig));
    }
}
