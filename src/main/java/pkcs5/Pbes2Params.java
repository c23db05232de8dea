/*
 * An ASN.1 SEQUENCE of two AlgorithmIdentifiers, the key derivation function first and the
 * encryption scheme second, registered in that order.
 */
package pkcs5;

import app.x509.AlgorithmIdentifier;
import asn1.Sequence;

/**
 * PBES2-params (PKCS#5): the key derivation function and the encryption scheme.
 */
public class Pbes2Params extends Sequence
{
	public AlgorithmIdentifier keyDerivationFunc = new AlgorithmIdentifier("keyDerivationFunc");
	public AlgorithmIdentifier encryptionScheme = new AlgorithmIdentifier("encryptionScheme");

	public Pbes2Params(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		// The setters only swap fields, so this re-registration is what brings a replaced
		// identifier into the encoding.
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(keyDerivationFunc);
		super.addComponent(encryptionScheme);
	}

	public AlgorithmIdentifier getKeyDerivationFunc()
	{
		return keyDerivationFunc;
	}

	/**
	 * The new identifier reaches the sequence only once getEncoded re-registers the fields.
	 */
	public void setKeyDerivationFunc(AlgorithmIdentifier keyDerivationFunc)
	{
		this.keyDerivationFunc = keyDerivationFunc;
	}

	public AlgorithmIdentifier getEncryptionScheme()
	{
		return encryptionScheme;
	}

	public void setEncryptionScheme(AlgorithmIdentifier encryptionScheme)
	{
		this.encryptionScheme = encryptionScheme;
	}
}
