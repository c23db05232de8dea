/*
 * An ASN.1 SEQUENCE of the salt OCTET STRING followed by the iteration count INTEGER, registered
 * in that order.
 */
package pkcs5;

import asn1.Asn1Integer;
import asn1.Asn1OctetString;
import asn1.Sequence;

/**
 * PBEParameter (PKCS#5): salt and iteration count.
 */
public class PbeParameters extends Sequence
{
	public Asn1OctetString salt = new Asn1OctetString("salt");
	public Asn1Integer iterationCount = new Asn1Integer("iterationCount");

	public PbeParameters(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		// The setters only swap fields, so this re-registration is what puts a replaced salt or
		// count into the encoding.
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(salt);
		super.addComponent(iterationCount);
	}

	public Asn1OctetString getSalt()
	{
		return salt;
	}

	/**
	 * The new salt reaches the sequence only when getEncoded re-registers the fields.
	 */
	public void setSalt(Asn1OctetString salt)
	{
		this.salt = salt;
	}

	public Asn1Integer getIterationCount()
	{
		return iterationCount;
	}

	public void setIterationCount(Asn1Integer iterationCount)
	{
		this.iterationCount = iterationCount;
	}
}
