/*
 * Models an ASN.1 sequence of an attribute type identifier and a set of values built on an
 * Asn1Identifier template. Each getEncoded reads fields, re-adds the current field objects and
 * encodes without caching, so setType shows on the next call.
 */
package app.x509;

import asn1.SetOf;
import asn1.Sequence;
import asn1.Asn1Identifier;

public class AttributeSet   extends Sequence 
{

	public ObjectIdentifier type = new ObjectIdentifier("type");
	public SetOf values = new SetOf("values", new Asn1Identifier("av"));

	public AttributeSet(String name)
	{
		super(name);
		initFields();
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

	public ObjectIdentifier getType()
	{
		return type;
	}
	
	public void setType(ObjectIdentifier type)
	{
		this.type = type;
	}
	
	public SetOf getValues()
	{
		return values;
	}
	
	public void initFields()
	{
		super.addComponent(type);
		super.addComponent(values);
	}
	
}
