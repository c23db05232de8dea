/*
 * An ASN.1 SEQUENCE of version, algorithm, private key octets and optional attributes, registered
 * in that order; the attributes are kept whole as one Asn1Identifier.
 */
package pkcs8;

import app.x509.AlgorithmIdentifier;
import asn1.Asn1Identifier;
import asn1.Asn1Integer;
import asn1.Asn1OctetString;
import asn1.Sequence;

/**
 * PrivateKeyInfo (PKCS#8): version, algorithm, private key and optional [0] attributes, held whole.
 */
public class PrivateKeyInfo extends Sequence
{
	public Asn1Integer version = new Asn1Integer("version");
	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier("algorithm");
	public Asn1OctetString privateKey = new Asn1OctetString("privateKey");
	public Asn1Identifier attributes = new Asn1Identifier("attributes");

	public PrivateKeyInfo(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		initFields();
		// Re-registering brings a version, algorithm or key swapped in through the setters into
		// the encoding.
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(version);
		super.addComponent(algorithm);
		super.addComponent(privateKey);
		super.addComponent(attributes);
		attributes.setOptional(true);
		attributes.setTagging(IMPLICIT);
		// Class byte -128 is 0x80, context-specific. With number 0 and implicit tagging, the
		// attributes carry tag [0] and may be absent.
		attributes.setTagClass((byte) -128);
		attributes.setTagNumber(0);
	}

	public void setVersion(Asn1Integer version)
	{
		this.version = version;
	}

	public void setAlgorithm(AlgorithmIdentifier algorithm)
	{
		this.algorithm = algorithm;
	}

	public Asn1OctetString getPrivateKey()
	{
		return privateKey;
	}

	public void setPrivateKey(Asn1OctetString privateKey)
	{
		this.privateKey = privateKey;
	}

	/**
	 * There is no setter, so attributes are filled in place through the returned object.
	 */
	public Asn1Identifier getAttributes()
	{
		return attributes;
	}
}
