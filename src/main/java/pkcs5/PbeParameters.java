package pkcs5;

import asn1.Sequence;

/**
 * PBEParameter (PKCS#5): salt and iteration count.
 */
public class PbeParameters extends Sequence {

    public asn1.Asn1OctetString salt = new asn1.Asn1OctetString("salt");
    public asn1.Asn1Integer iterationCount = new asn1.Asn1Integer("iterationCount");

    public PbeParameters(String name) {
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
        super.addComponent(salt);
        super.addComponent(iterationCount);
    }

    public asn1.Asn1OctetString getSalt() {
        return salt;
    }

    public void setSalt(asn1.Asn1OctetString salt) {
        this.salt = salt;
    }

    public asn1.Asn1Integer getIterationCount() {
        return iterationCount;
    }

    public void setIterationCount(asn1.Asn1Integer iterationCount) {
        this.iterationCount = iterationCount;
    }
}
