/*
 * Checks the module's ASN.1 classes by decoding real DER, comparing with the JDK's parsers and
 * re-encoding byte for byte. Composite types are built by adding component objects to a Sequence
 * in order; decode then fills each component, read back through getValue. innerKey uses this to
 * take the PKCS#1 body out of X.509 and PKCS#8 key encodings. Truncated, mislengthed and
 * incomplete input must raise IllegalArgumentException.
 */
package asn1;

import static org.junit.Assert.*;

import app.x509.AlgorithmIdentifier;
import app.x509.Certificate;
import app.x509.NameFormatter;
import app.x509.TBSCertificate;
import crypto.rsa.RsaPrivateCrtKeyImpl;
import crypto.rsa.RsaPrivateKeyImpl;
import crypto.rsa.RsaPublicKeyImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.junit.Test;

public class Asn1Test {

    static byte[] der(String resource) throws Exception {
        try (InputStream in = Asn1Test.class.getResourceAsStream(resource)) {
            String pem = new String(in.readAllBytes());
            // Drops the BEGIN and END lines; the MIME decoder then skips the line breaks left in
            // the Base64 body.
            return java.util.Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
        }
    }

    static void checkCertificate(String resource, String subject, boolean extensions) throws Exception {
        byte[] der = der(resource);
        X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
        Certificate cert = new Certificate("cert");
        // The module decodes the certificate, and the JDK's parse of the same bytes supplies the
        // expected key and serial.
        cert.decode(der);
        TBSCertificate tbs = cert.getTbsCertificate();
        assertEquals(subject, NameFormatter.format(tbs.getSubject(), true));
        // The subject key bit string holds a PKCS#1 RSAPublicKey, which RsaPublicKeyImpl parses
        // directly.
        byte[] pub = (byte[]) tbs.getSubjectPublicKeyInfo().getSubjectPublicKey().getValue();
        RsaPublicKeyImpl key = new RsaPublicKeyImpl(pub);
        assertEquals(((RSAPublicKey) jdk.getPublicKey()).getModulus(), key.getModulus());
        assertEquals(((RSAPublicKey) jdk.getPublicKey()).getPublicExponent(), key.getPublicExponent());
        // Re-encoding must reproduce the input exactly, so nothing read is dropped or reordered.
        assertArrayEquals(der, cert.getEncoded());
        assertEquals(extensions, !tbs.extensions.getComponents().isEmpty());
        // The certificate with extensions carries version value 2, the v3 encoding; the other
        // omits the version field, leaving null.
        assertEquals(extensions ? BigInteger.TWO : null, tbs.version.getValue());
        assertEquals(jdk.getSerialNumber(), tbs.serialNumber.getValue());
    }

    @Test
    public void decodesCertificatesWithAndWithoutExtensions() throws Exception {
        checkCertificate("/certs/alice.pem", "CN=Alice,O=Acme,C=KR", true);
        checkCertificate("/certs/bob.pem", "CN=Bob,O=Acme,C=KR", false);
        assertEquals("", NameFormatter.format(new app.x509.Name("empty"), true));
    }

    /** The PKCS#1 content of the JDK's X.509 / PKCS#8 encodings. */
    static byte[] innerKey(byte[] outer, boolean privateKey) {
        // SubjectPublicKeyInfo is algorithm then bit string, while PKCS#8 adds a leading version
        // and uses an octet string, so privateKey picks the layout.
        Sequence s = new Sequence("outer");
        Asn1Object version = new Asn1Integer("v");
        Asn1Object alg = new Asn1Identifier("alg");
        Asn1Object key = privateKey ? new Asn1OctetString("key") : new BitString("key");
        if (privateKey) {
            s.addComponent(version);
        }
        s.addComponent(alg);
        s.addComponent(key);
        s.decode(outer);
        return (byte[]) key.getValue();
    }

    @Test
    public void rsaKeyEncodingsArePkcs1() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();

        byte[] pkcs1Public = innerKey(pub.getEncoded(), false);
        // A key built from modulus and exponent must encode exactly the bytes the JDK nests in its
        // X.509 form.
        assertArrayEquals(pkcs1Public, new RsaPublicKeyImpl(pub.getModulus(), pub.getPublicExponent()).getEncoded());
        assertEquals(pub.getModulus(), new RsaPublicKeyImpl(pkcs1Public).getModulus());

        byte[] pkcs1Private = innerKey(priv.getEncoded(), true);
        RsaPrivateCrtKeyImpl crt = new RsaPrivateCrtKeyImpl(pkcs1Private);
        assertEquals(priv.getCrtCoefficient(), crt.getCrtCoefficient());
        // With the encoded field cleared, getEncoded must still give the same PKCS#1 bytes.
        crt.encoded = null;
        assertArrayEquals(pkcs1Private, crt.getEncoded());
        // Built from the JDK key's eight values, the module's key must encode the same bytes.
        crypto.rsa.RsaPrivateKey module = new crypto.rsa.RsaPrivateKey(priv.getModulus(), priv.getPublicExponent(),
                priv.getPrivateExponent(), priv.getPrimeP(), priv.getPrimeQ(), priv.getPrimeExponentP(),
                priv.getPrimeExponentQ(), priv.getCrtCoefficient());
        assertArrayEquals(pkcs1Private, module.encodePkcs1());
        assertEquals(priv.getPrivateExponent(), new RsaPrivateKeyImpl(pkcs1Private).getPrivateExponent());

        // A second SubjectPublicKeyInfo class must extract the same inner bytes.
        rsa.asn1.SubjectPublicKeyInfo spki = new rsa.asn1.SubjectPublicKeyInfo("spki");
        spki.decode(pub.getEncoded());
        assertArrayEquals(pkcs1Public, (byte[]) spki.getSubjectPublicKey().getValue());
    }

    @Test
    public void algorithmIdentifierWithAndWithoutParameters() {
        // create with an OID string emits the form with parameters, compared against the fixed
        // expected hex.
        byte[] enc = AlgorithmIdentifier.create("alg", "1.2.840.113549.1.1.1").getEncoded();
        assertEquals("300d06092a864886f70d0101010500", java.util.HexFormat.of().formatHex(enc));
        AlgorithmIdentifier noParams = new AlgorithmIdentifier("alg");
        // Decoding the form without parameters leaves the parameters component holding null.
        noParams.decode(java.util.HexFormat.of().parseHex("300706052b0e03021a"));
        assertEquals("1.3.14.3.2.26", noParams.getAlgorithm().getValue());
        assertNull(noParams.getParameters().getValue());
    }

    @Test
    public void implicitlyTaggedOptionalComponentDecodesWhenPresentAndAbsent() {
        // The longer encoding carries the optional tagged element and the shorter omits it, as the
        // last assertion checks by length.
        for (String hex : new String[] { "3007020105810203c0", "3003020105" }) {
            Sequence s = new Sequence("s");
            Asn1Integer n = new Asn1Integer("n");
            app.x509.UniqueId id = new app.x509.UniqueId("id");
            // id must be marked optional and given its tag before decode, so the decoder can tell
            // whether the next element belongs to it.
            id.setOptional(true);
            id.setTagging(1);
            id.setTagClass((byte) -128);
            id.setTagNumber(1);
            s.addComponent(n);
            s.addComponent(id);
            s.decode(java.util.HexFormat.of().parseHex(hex));
            assertEquals(BigInteger.valueOf(5), n.getValue());
            // Re-encoding must rebuild the exact input whether or not id was present.
            assertEquals(hex, java.util.HexFormat.of().formatHex(s.getEncoded()));
            assertEquals(hex.length() > 10, id.getValue() != null);
        }
    }

    @Test
    public void malformedInputThrows() throws Exception {
        byte[] der = der("/certs/bob.pem");
        // Dropping the last 5 bytes leaves less content than the lengths declare.
        assertThrows(IllegalArgumentException.class,
                () -> new Certificate("cert").decode(Arrays.copyOf(der, der.length - 5)));
        byte[] badLength = der.clone();
        // Changes byte 1 of the encoding, after which decode must fail.
        badLength[1] = (byte) 0x85;
        assertThrows(IllegalArgumentException.class, () -> new Certificate("cert").decode(badLength));
        // a sequence holding only the first of RSAPublicKey's two integers
        assertThrows(IllegalArgumentException.class,
                () -> new rsa.asn1.RsaPublicKey("pub").decode(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x05 }));
    }
}
