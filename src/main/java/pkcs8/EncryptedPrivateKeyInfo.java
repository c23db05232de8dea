package pkcs8;

import asn1.Sequence;

/**
 * EncryptedPrivateKeyInfo (PKCS#8): encryption algorithm and encrypted data.
 */
public class EncryptedPrivateKeyInfo extends Sequence {

    public app.x509.AlgorithmIdentifier encryptionAlgorithm = new app.x509.AlgorithmIdentifier("encryptionAlgorithm");
    public asn1.Asn1OctetString encryptedData = new asn1.Asn1OctetString("encryptedData");

    public EncryptedPrivateKeyInfo(String name) {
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
        super.addComponent(encryptionAlgorithm);
        super.addComponent(encryptedData);
    }

    public app.x509.AlgorithmIdentifier getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(app.x509.AlgorithmIdentifier encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public asn1.Asn1OctetString getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(asn1.Asn1OctetString encryptedData) {
        this.encryptedData = encryptedData;
    }
}
