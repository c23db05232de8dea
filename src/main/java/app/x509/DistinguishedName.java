/*
 * An ASN.1 sequence whose element template is a RelativeDistinguishedName.
 */
package app.x509;

import asn1.SequenceOf;

public abstract class DistinguishedName extends SequenceOf
{
	public DistinguishedName(String name)
	{
		super(name, new RelativeDistinguishedName("RelativeDistinguishedName"));
	}
	
	
}
