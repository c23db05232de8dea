package pkcs7;

import asn1.Sequence;

/**
 * EncryptedContentInfo (PKCS#7): content type, encryption algorithm and [0] implicit encrypted content.
 */
public class EncryptedContentInfo extends Sequence {

    public asn1.ObjectID contentType = new asn1.ObjectID("contentType");
    public app.x509.AlgorithmIdentifier encryptionAlgorithm = new app.x509.AlgorithmIdentifier("encryptionAlgorithm");
    public asn1.Asn1OctetString encryptedContent = new asn1.Asn1OctetString("encryptedContent");

    public EncryptedContentInfo(String name) {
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
        super.addComponent(contentType);
        super.addComponent(encryptionAlgorithm);
        super.addComponent(encryptedContent);
        encryptedContent.setOptional(true);
        encryptedContent.setTagging(1);
        encryptedContent.setTagClass((byte) -128);
        encryptedContent.setTagNumber(0);
    }

    public asn1.ObjectID getContentType() {
        return contentType;
    }

    public void setContentType(asn1.ObjectID contentType) {
        this.contentType = contentType;
    }

    public app.x509.AlgorithmIdentifier getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(app.x509.AlgorithmIdentifier encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public asn1.Asn1OctetString getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(asn1.Asn1OctetString encryptedContent) {
        this.encryptedContent = encryptedContent;
    }
}
