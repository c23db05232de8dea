/*
 * Models an ASN.1 sequence of three integers, prime, exponent and coefficient, added as components
 * in that order.
 */
package rsa.asn1;

import asn1.Asn1Integer;
import asn1.Sequence;

public class PrivateCrtParams extends Sequence {
	public Asn1Integer prime ;
	public Asn1Integer exponent ;
	public Asn1Integer coefficient ;
	public PrivateCrtParams(String id) {
		super(id);
		prime = new Asn1Integer("prime");
		exponent = new Asn1Integer("exponent");
		coefficient = new Asn1Integer("coefficient");
		initFields();
	}
	@Override
	public byte[] getEncoded() {
		// initFields runs again after getValue, so the objects currently held in the public fields
		// are the ones handed to addComponent before encoding.
		super.getValue();
		initFields();
		return super.getEncoded();
	}
	
	public void initFields(){
		super.addComponent(this.prime);
		super.addComponent(this.exponent);
		super.addComponent(this.coefficient);
	}
	
}
