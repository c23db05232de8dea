package pkcs7;

import asn1.Sequence;

/**
 * EncryptedData (PKCS#7): version and encrypted content info.
 */
public class EncryptedData extends Sequence {

    public asn1.Asn1Integer version = new asn1.Asn1Integer("version");
    public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");

    public EncryptedData(String name) {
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
        super.addComponent(encryptedContentInfo);
    }

    public asn1.Asn1Integer getVersion() {
        return version;
    }

    public void setVersion(asn1.Asn1Integer version) {
        this.version = version;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
        this.encryptedContentInfo = encryptedContentInfo;
    }
}
