package pkcs5;

import asn1.Sequence;

/**
 * PBKDF2-params (PKCS#5): salt, iteration count, optional key length and optional PRF.
 */
public class Pkcs1Padding extends Sequence {

    public asn1.Asn1OctetString salt = new asn1.Asn1OctetString("salt");
    public asn1.Asn1Integer iterationCount = new asn1.Asn1Integer("iterationCount");
    public asn1.Asn1Integer keyLength = new asn1.Asn1Integer("keyLength");
    public app.x509.AlgorithmIdentifier prf = new app.x509.AlgorithmIdentifier("prf");

    public Pkcs1Padding(String name) {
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
        super.addComponent(keyLength);
        keyLength.setOptional(true);
        super.addComponent(prf);
        prf.setOptional(true);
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

    public asn1.Asn1Integer getKeyLength() {
        return keyLength;
    }

    public app.x509.AlgorithmIdentifier getPrf() {
        return prf;
    }
}
