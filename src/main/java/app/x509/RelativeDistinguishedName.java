/*
 * An ASN.1 set whose element template is an AttributeTypeAndValue.
 */
package app.x509;

import asn1.SetOf;

public class RelativeDistinguishedName extends SetOf
{
	public RelativeDistinguishedName(String name)
	{
		super(name, new AttributeTypeAndValue("AttributeValueAssertion"));
	}
		
}
