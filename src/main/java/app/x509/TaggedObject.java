/*
 * An Asn1Integer subclass that hands its name and initial object to the parent.
 */
package app.x509;

import asn1.Asn1Integer;

public class TaggedObject  extends Asn1Integer {

	public TaggedObject(String name, Object o) {
		super(name, o);
	}
	
}
