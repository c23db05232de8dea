/*
 * Models one attribute as an ASN.1 sequence of a type identifier and a value, read by
 * NameFormatter through the getters. getEncoded re-adds the current fields after getValue and
 * encodes afresh on every call.
 */
package app.x509;

import asn1.Sequence;

public class AttributeTypeAndValue  extends Sequence 
{
	public ObjectIdentifier attributeType = new ObjectIdentifier("attributeType");
	public AttributeValue attributeValue = new  AttributeValue("attributeValue");
	
	public AttributeTypeAndValue(String name)
	{
		super(name);
		initFields();
	}
	
	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		initFields();
		return super.getEncoded();
	}

	public ObjectIdentifier getAttributeType()
	{
		return attributeType;
	}

	public AttributeValue getAttributeValue()
	{
		return attributeValue;
	}
	
	public void initFields()
	{
		super.addComponent(attributeType);
		super.addComponent(attributeValue);
	}
	
}
