/*
 * Models the RSA public key as an ASN.1 sequence of modulus then public exponent, as the grammar
 * above the class shows.
 */
package rsa.asn1;

import asn1.Asn1Integer;
import asn1.Sequence;

//	RSAPublicKey ::= SEQUENCE{
//	   modulus INTEGER, -- n
//	   publicExponent INTEGER -- e}
public class RsaPublicKey extends Sequence {
	public Asn1Integer modulus;
	public Asn1Integer publicExponent;
	/** Pu=(e,n):modulus=n,publicExponent=e,. */
	public RsaPublicKey(String id) {
		super(id);
		modulus = new Asn1Integer("modulus");
		publicExponent = new Asn1Integer("publicExponent");
		initFields();
	}
	
	public Asn1Integer getPublicExponent() {
		return publicExponent;
	}
	@Override
	public byte[] getEncoded() {
		// As with the private key, initFields runs again here, so modulus or exponent objects
		// replaced through the setters are the ones added before encoding.
		super.getValue();
		initFields();
		return super.getEncoded();
	}
	
	
	
	
	/** Adds the components in encoding order: modulus, then publicExponent. */
	public void initFields(){
		super.addComponent(modulus);
		super.addComponent(publicExponent);
	}
	public void setModulus(Asn1Integer modulus) {
		this.modulus = modulus;
	}
	public void setPublicExponent(Asn1Integer publicExponent) {
		this.publicExponent = publicExponent;
	}
	public Asn1Integer getModulus() {
		return modulus;
	}
}
