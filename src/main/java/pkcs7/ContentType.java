/*
 * An ObjectID built from a name and an OID string, adding nothing else.
 */
package pkcs7;

import asn1.ObjectID;

/**
 * The content type OID of a PKCS#7 content.
 */
public class ContentType extends ObjectID
{
	public ContentType(String name, String oid)
	{
		super(name, oid);
	}
}
