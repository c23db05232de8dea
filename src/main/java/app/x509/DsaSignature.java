/*
 * Models a signature as an ASN.1 sequence of an r and an s component. Setters replace the field
 * objects, and getEncoded, which never caches, re-adds the current ones after getValue, so
 * replacements appear in the next encoding.
 */
package app.x509;

import asn1.Asn1Integer;
import asn1.BitString;
import asn1.Sequence;

public class DsaSignature extends Sequence
{

	public BitString rValue = new BitString("r");
	public Asn1Integer sValue = new Asn1Integer("s");

	public DsaSignature(String name)
	{
		super(name);
		initFields();	
	}


	public Asn1Integer getSValue()
	{
		return sValue;
	}

	/**
	* Returns the encoding of this ASN1 item.
	*/
	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(rValue);
		super.addComponent(sValue);
	}
	
	public void setRValue(BitString value)
	{
		this.rValue = value;
	}

	public void setSValue(Asn1Integer value)
	{
		this.sValue = value;
	}

	public BitString getRValue()
	{
		return rValue;
	}
	
}
