package pkcs8;

import asn1.Sequence;

/**
 * PrivateKeyInfo (PKCS#8): version, algorithm, private key and optional [0] attributes, held whole.
 */
public class PkiDecoder extends Sequence {

    public asn1.Asn1Integer version = new asn1.Asn1Integer("version");
    public app.x509.AlgorithmIdentifier algorithm = new app.x509.AlgorithmIdentifier("algorithm");
    public asn1.Asn1OctetString privateKey = new asn1.Asn1OctetString("privateKey");
    public asn1.Asn1Identifier attributes = new asn1.Asn1Identifier("attributes");

    public PkiDecoder(String name) {
        super(name);
        initFields();
    }

    @Override
    public byte[] getEncoded() {
        super.getValue();
        initFields();
        return super.getEncoded();
    }

    public void initFields() {
        super.addComponent(version);
        super.addComponent(algorithm);
        super.addComponent(privateKey);
        super.addComponent(attributes);
        attributes.setOptional(true);
        attributes.setTagging(1);
        attributes.setTagClass((byte) -128);
        attributes.setTagNumber(0);
    }

    public void setVersion(asn1.Asn1Integer version) {
        this.version = version;
    }

    public void setAlgorithm(app.x509.AlgorithmIdentifier algorithm) {
        this.algorithm = algorithm;
    }

    public asn1.Asn1OctetString getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(asn1.Asn1OctetString privateKey) {
        this.privateKey = privateKey;
    }

    public asn1.Asn1Identifier getAttributes() {
        return attributes;
    }
}
