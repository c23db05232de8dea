/*
 * An attribute value held as an Asn1Identifier under the given name.
 */
package app.x509;

import asn1.Asn1Identifier;

public class AttributeValue extends Asn1Identifier 
{
	public AttributeValue(String name)
	{
		super(name);
	}
	
}
