/*
 * An Asn1Integer subclass that passes a name and an initial object to its parent.
 */
package app.x509;

import asn1.Asn1Integer;

public class TaggedElement extends Asn1Integer
{

	public TaggedElement(String name, Object o) 
	{
		super(name,o);
	}
	

}
