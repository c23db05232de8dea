/*
 * An ASN.1 SEQUENCE of the encryption AlgorithmIdentifier followed by the encrypted key OCTET
 * STRING.
 */
package pkcs8;

import app.x509.AlgorithmIdentifier;
import asn1.Asn1OctetString;
import asn1.Sequence;

/**
 * EncryptedPrivateKeyInfo (PKCS#8): encryption algorithm and encrypted data.
 */
public class EncryptedPrivateKeyInfo extends Sequence
{
	public AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier("encryptionAlgorithm");
	public Asn1OctetString encryptedData = new Asn1OctetString("encryptedData");

	public EncryptedPrivateKeyInfo(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		initFields();
		// The setters only swap fields, so this re-registration is what encodes a replaced
		// algorithm or data.
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(encryptionAlgorithm);
		super.addComponent(encryptedData);
	}

	public AlgorithmIdentifier getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(AlgorithmIdentifier encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public Asn1OctetString getEncryptedData()
	{
		return encryptedData;
	}

	/**
	 * The new data reaches the sequence only once getEncoded re-registers the fields.
	 */
	public void setEncryptedData(Asn1OctetString encryptedData)
	{
		this.encryptedData = encryptedData;
	}
}
