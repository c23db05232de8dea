/*
 * An ObjectID subclass that adds no behaviour and optionally takes an initial OID string.
 */
package app.x509;

public class ObjectIdentifier extends asn1.ObjectID 
{
	
	public ObjectIdentifier(String name)
	{
		super(name);
	}

	public ObjectIdentifier(String name, String oid)
	{
		super(name, oid);
	}
	
}
