/*
 * Exercises IdsClientApi end to end with data built the way a server would: signed licences, an
 * RSA-wrapped content key, a PBE-protected device key and encrypted content. Client pins the
 * device info to a fixed string, and the same string feeds the HMAC values the test derives, so
 * licence binding and passwords line up. Keys come from the JDK and are made once per class.
 * decryptContent is expected to fail on a fresh client, and content is only decrypted after
 * decryptCEK has succeeded.
 */
package ids.client;

import static org.junit.Assert.*;

import app.crypto.XmlUtils;
import pbe.PbeCipher;
import pkcs8.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Test;

public class IdsClientApiTest {

    static final String DEVICE_INFO = "android;14;arm64";

    static class Client extends IdsClientApi {
        /**
         * Overrides the device lookup so results do not depend on the machine running the test.
         */
        public String _getAndroidDeviceInfo() {
            return DEVICE_INFO;
        }
    }

    static KeyPair server;
    static KeyPair deviceKeys;

    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        server = kpg.generateKeyPair();
        deviceKeys = kpg.generateKeyPair();
    }

    /**
     * Base64 of HMAC-SHA1, the form used for the key name, the PBE password and makeHMacPasswd.
     */
    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes()));
    }

    /**
     * Takes the PKCS#1 body out of an X.509 or PKCS#8 encoding by decoding into components laid
     * out for that form.
     */
    static byte[] pkcs1(java.security.Key key, boolean privateKey) {
        asn1.Sequence s = new asn1.Sequence("outer");
        asn1.Asn1Object inner = privateKey ? new asn1.Asn1OctetString("key") : new asn1.BitString("key");
        if (privateKey) {
            s.addComponent(new asn1.Asn1Integer("v"));
        }
        s.addComponent(new asn1.Asn1Identifier("alg"));
        s.addComponent(inner);
        s.decode(key.getEncoded());
        return (byte[]) inner.getValue();
    }

    /** A licence laid out as the server writes it, signed over the bytes the client cuts out. */
    static byte[] licence(String keyName, boolean withSignature) throws Exception {
        String head = "<c:license xmlns:c=\"urn:c\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" licenseId=\"L-1\">\r\n"
                + "  <inventory><digitalWork><metadata><identifier>BOOK-7</identifier></metadata></digitalWork>"
                + "<keyHolder><info><KeyName>" + keyName + "</KeyName></info></keyHolder></inventory>\r\n"
                + "  <grantGroup><grant><play/><exerciseLimit><count>3</count></exerciseLimit></grant><grant><copy/></grant></grantGroup>\r\n"
                + "  <issuer>\r\n";
        String tail = "    <details><validityInterval><notBefore>2026-01-01</notBefore></validityInterval>"
                + "<serviceName>books</serviceName><productId>P-9</productId></details>\r\n"
                + "  </issuer>\r\n</c:license>";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(server.getPrivate());
        // The signature covers head and tail joined without the Signature element, CRLFs included.
        signer.update((head + tail).getBytes(StandardCharsets.UTF_8));
        // The X509Certificate element holds the raw PKCS#1 public key, not a certificate; the MIME
        // encoder splits it into CRLF-separated lines.
        String signature = "    <ds:Signature><ds:SignatureValue>" + Base64.getEncoder().encodeToString(signer.sign())
                + "</ds:SignatureValue><ds:KeyInfo><ds:X509Data><ds:X509Certificate>"
                + Base64.getMimeEncoder().encodeToString(pkcs1(server.getPublic(), false))
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></ds:Signature>\r\n";
        return (head + (withSignature ? signature : "") + tail).getBytes(StandardCharsets.UTF_8);
    }

    static String rootSha1() throws Exception {
        // The trusted root is Base64 of the SHA-1 of the server's PKCS#1 public key; a wrong value
        // must give 440.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(pkcs1(server.getPublic(), false)));
    }

    @Test
    public void licenceCheckReturnsFieldsAndStaysInForce() throws Exception {
        Client client = new Client();
        // The device id, a colon and the HMAC of the device info keyed by that id, which ties the
        // licence to Client's device.
        String keyName = "dev-1:" + hmac("dev-1", DEVICE_INFO);
        byte[] good = licence(keyName, true);
        Map result = client.parseAndVerifyXRML(14, good, rootSha1());
        // On failure the assertion message shows fail.msg.
        assertNull(result.get("fail.msg") + "", result.get("fail.code"));
        assertEquals("L-1", result.get("ids-xrml-licenseId"));
        assertEquals("BOOK-7", result.get("ids-xrml-eBookId"));
        assertEquals("3", result.get("ids-xrml-play-max-limit"));
        // copy has a grant with no exerciseLimit and gives -1, install has no grant and gives 0,
        // and the missing notAfter gives UNLIMITED.
        assertEquals("-1", result.get("ids-xrml-copy-max-limit"));
        assertEquals("0", result.get("ids-xrml-install-max-limit"));
        assertEquals("UNLIMITED", result.get("ids-xrml-notAfter"));
        assertEquals("P-9", result.get("ids-xrml-productId"));

        byte[] changed = new String(good, StandardCharsets.UTF_8).replace("BOOK-7", "BOOK-8").getBytes(StandardCharsets.UTF_8);
        // Each broken licence must give its own code: changed content 433, another device's key
        // name 435, wrong root 440, no signature 412, corrupted key 431, unparsable XML 401.
        assertEquals("433", client.parseAndVerifyXRML(14, changed, rootSha1()).get("fail.code"));
        String otherDevice = "dev-1:" + hmac("dev-1", "another device");
        assertEquals("435", client.parseAndVerifyXRML(14, licence(otherDevice, true), rootSha1()).get("fail.code"));
        assertEquals("440", client.parseAndVerifyXRML(14, good, "AAAA").get("fail.code"));
        assertEquals("412", client.parseAndVerifyXRML(14, licence(keyName, false), rootSha1()).get("fail.code"));
        byte[] badCert = new String(good, StandardCharsets.UTF_8).replaceFirst("<ds:X509Certificate>", "<ds:X509Certificate>AAAA")
                .getBytes(StandardCharsets.UTF_8);
        assertEquals("431", client.parseAndVerifyXRML(14, badCert, rootSha1()).get("fail.code"));
        assertEquals("401", client.parseAndVerifyXRML(14, "<c:license>".getBytes(), rootSha1()).get("fail.code"));
    }

    @Test
    public void contentKeyUnwrapAndContentDecryption() throws Exception {
        Client client = new Client();
        // Two whole buffers plus 100 bytes, so streaming crosses buffer boundaries and ends on a
        // partial one; the seeded Random keeps the content repeatable.
        byte[] content = new byte[IdsClientApi.BUFFER_SIZE * 2 + 100];
        new java.util.Random(1).nextBytes(content);
        // On a fresh client, before any key has been unwrapped, content decryption is refused.
        assertThrows(IllegalArgumentException.class, () -> client.decryptContent(1, new byte[16]));

        // the device key, PBE-protected under the device-bound password, and the content key for it
        String clientSysInfo = "client-7";
        // The password is the HMAC of device info plus clientSysInfo keyed by the device id, and
        // it PBE-encrypts the device's PKCS#1 private key.
        String password = hmac("dev-1", DEVICE_INFO + clientSysInfo);
        PrivateKeyInfo pki = new PrivateKeyInfo("pki");
        pki.decode(deviceKeys.getPrivate().getEncoded());
        String encPasswd = Base64.getEncoder().encodeToString(
                new PbeCipher(password).encryptDefault((byte[]) pki.getPrivateKey().getValue(), null));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, deviceKeys.getPublic());
        for (int keyLength : new int[] { 16, 32 }) {
            byte[] key = new byte[keyLength];
            byte[] iv = new byte[16];
            java.util.Arrays.fill(key, (byte) keyLength);
            java.util.Arrays.fill(iv, (byte) 5);
            // Key then IV: 16 + 16 = 32 bytes for the 128-bit key, 32 + 16 = 48 for the 256-bit
            // one.
            byte[] ivCek = new byte[keyLength + 16];
            System.arraycopy(key, 0, ivCek, 0, keyLength);
            System.arraycopy(iv, 0, ivCek, keyLength, 16);
            // decryptCEK returns 0 on success.
            assertEquals(0, client.decryptCEK(2, 14, "dev-1", encPasswd, clientSysInfo,
                    Base64.getEncoder().encodeToString(rsa.doFinal(ivCek))));

            // one ce-alg per branch: SEED (1) and AES (2); SEED takes no 32-byte key
            int[][] algs = keyLength == 16 ? new int[][] { { 1, 1 }, { 2, 2 } } : new int[][] { { 2, 2 } };
            for (int[] alg : algs) {
                byte[] enc = IdsClientApi.encryptBlock(alg[0], key, iv, content, 0, content.length);
                assertArrayEquals(client.decryptContent(alg[1], enc), content);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The stream form must return content.length and write exactly the plaintext.
                assertEquals(content.length, client.decryptContent(alg[1], new ByteArrayInputStream(enc), enc.length, out));
                assertArrayEquals(content, out.toByteArray());
                // bytes after the stated size stay unread
                out.reset();
                client.decryptContent(alg[1], new ByteArrayInputStream(util.ByteArrays.concat(enc, new byte[7])), enc.length, out);
                assertArrayEquals(content, out.toByteArray());
                if (alg[1] == 2) {
                    ByteArrayOutputStream scheme2 = new ByteArrayOutputStream();
                    // The second scheme is tried only for AES and takes no size argument.
                    client.decryptContentWithEncScheme2(new ByteArrayInputStream(enc), scheme2);
                    assertArrayEquals(content, scheme2.toByteArray());
                }
            }
        }
        // 20 bytes fits neither 32 nor 48, so decryptCEK must refuse it.
        byte[] wrongLength = rsa.doFinal(new byte[20]);
        assertThrows(IllegalArgumentException.class, () -> client.decryptCEK(2, 14, "dev-1", encPasswd, clientSysInfo,
                Base64.getEncoder().encodeToString(wrongLength)));
    }

    @Test
    public void profilesSysInfoAndPasswords() throws Exception {
        Client client = new Client();
        byte[] profile = "a profile of the reader, longer than two blocks".getBytes();
        byte[] enc = client.encryptProfile(1, 99, "app-1", profile);
        // A round trip must restore the profile, and a flipped first byte must make decryption
        // return null rather than throw.
        assertArrayEquals(profile, client.decryptProfile(1, 99, "app-1", enc));
        enc[0] ^= 1;
        assertNull(client.decryptProfile(1, 99, "app-1", enc));

        // Argument 99 gives DeviceInfo.sysInfo, 18 gives Client's device info and 13 is refused.
        assertEquals(device.DeviceInfo.sysInfo, client.getSysInfo(99));
        assertEquals(DEVICE_INFO, client.getSysInfo(18));
        assertThrows(IllegalArgumentException.class, () -> client.getSysInfo(13));
        assertEquals(hmac("app-1", "sys"), IdsClientApi.makeHMacPasswd(0, "app-1", "sys"));
    }

    @Test
    public void xmlRoundTripsAndRefusesMalformedInput() throws Exception {
        byte[] xml = "<a><b x=\"1\">text</b></a>".getBytes();
        Document d1 = XmlUtils.parseXml(xml);
        Document d2 = XmlCodec.parseXml(xml);
        // Both XML APIs must serialize the same input to the same text, for whole documents and
        // single elements alike.
        assertEquals(new String(XmlUtils.writeXml(d1)), new String(XmlCodec.serialize(d2)));
        assertEquals("<b x=\"1\">text</b>", new String(XmlUtils.writeXml(d1.getRootElement().element("b"))));
        assertEquals("<b x=\"1\">text</b>", new String(XmlCodec.serializeFormatted(d2.getRootElement().element("b"), " ", "\n")));
        // Formatting with tabs and newlines, reparsing and writing compactly must give back the
        // original compact text.
        assertEquals(new String(XmlUtils.writeXml(d1)), new String(XmlUtils.writeXml(XmlCodec.parseXml(XmlUtils.writeXmlFormatted(d1, "\t", "\n")))));
        assertThrows(IllegalArgumentException.class, () -> XmlUtils.parseXml("<a>".getBytes()));
        assertThrows(IllegalArgumentException.class, () -> XmlCodec.parseXml("<a>".getBytes()));

        Path secret = Files.createTempFile("entity", ".txt");
        Files.writeString(secret, "SECRET-TEXT");
        // Declares an external entity pointing at a temp file; neither parser may pull the file's
        // text into the result.
        byte[] external = ("<!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toUri() + "\">]><r>&e;</r>").getBytes();
        assertFalse(new String(XmlUtils.writeXml(XmlUtils.parseXml(external))).contains("SECRET-TEXT"));
        assertFalse(new String(XmlCodec.serialize(XmlCodec.parseXml(external))).contains("SECRET-TEXT"));
        Files.delete(secret);
    }
}
