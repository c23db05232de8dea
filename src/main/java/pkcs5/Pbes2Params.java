package pkcs5;

import asn1.Sequence;

/**
 * PBES2-params (PKCS#5): the key derivation function and the encryption scheme.
 */
public class Pbes2Params extends Sequence {

    public app.x509.AlgorithmIdentifier keyDerivationFunc = new app.x509.AlgorithmIdentifier("keyDerivationFunc");
    public app.x509.AlgorithmIdentifier encryptionScheme = new app.x509.AlgorithmIdentifier("encryptionScheme");

    public Pbes2Params(String name) {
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
        super.addComponent(keyDerivationFunc);
        super.addComponent(encryptionScheme);
    }

    public app.x509.AlgorithmIdentifier getKeyDerivationFunc() {
        return keyDerivationFunc;
    }

    public void setKeyDerivationFunc(app.x509.AlgorithmIdentifier keyDerivationFunc) {
        this.keyDerivationFunc = keyDerivationFunc;
    }

    public app.x509.AlgorithmIdentifier getEncryptionScheme() {
        return encryptionScheme;
    }

    public void setEncryptionScheme(app.x509.AlgorithmIdentifier encryptionScheme) {
        this.encryptionScheme = encryptionScheme;
    }
}
