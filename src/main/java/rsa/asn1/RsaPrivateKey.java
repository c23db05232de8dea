/*
 * Models an RSA private key as an ASN.1 sequence of nine integers followed by an optional
 * otherPrimeInfos sequence of PrivateCrtParams. initFields adds the components in a fixed order,
 * version first and otherPrimeInfos last. It runs both in the constructor and again on every
 * getEncoded call. Because of that second call, objects swapped in through the setters after
 * construction are the ones passed to addComponent when the key is encoded.
 */
package rsa.asn1;

import asn1.Asn1Integer;
import asn1.Sequence;

public class RsaPrivateKey extends Sequence {
	public Asn1Integer version;
	public Asn1Integer modulus;
	public Asn1Integer publicExponent;
	public Asn1Integer privateExponent;
	public Asn1Integer prime1;
	public Asn1Integer prime2;
	public Asn1Integer exponent1;
	public Asn1Integer exponent2;
	public Asn1Integer coefficient;
	public OtherPrimeInfos otherPrimeInfos;

	public RsaPrivateKey(String id) {
		super(id);
		version = new Asn1Integer("version");
		modulus = new Asn1Integer("modulus");
		publicExponent = new Asn1Integer("publicExponent");
		privateExponent = new Asn1Integer("privateExponent");
		prime1 = new Asn1Integer("prime1");
		prime2 = new Asn1Integer("prime2");
		exponent1 = new Asn1Integer("exponent1");
		exponent2 = new Asn1Integer("exponent2");
		coefficient = new Asn1Integer("coefficient");
		otherPrimeInfos = new OtherPrimeInfos("otherPrimeInfos");
		initFields();
	}

	public void setPrivateExponent(Asn1Integer privateExponent) {
		this.privateExponent = privateExponent;
	}

	public void setCoefficient(Asn1Integer coefficient) {
		this.coefficient = coefficient;
	}

	public void setVersion(Asn1Integer version) {
		this.version = version;
	}

	public void setExponent1(Asn1Integer exponent1) {
		this.exponent1 = exponent1;
	}

	public void setPublicExponent(Asn1Integer publicExponent) {
		this.publicExponent = publicExponent;
	}

	public Asn1Integer getPrime1() {
		return prime1;
	}

	public Asn1Integer getModulus() {
		return modulus;
	}

	public Asn1Integer getPublicExponent() {
		return publicExponent;
	}

	public Asn1Integer getExponent2() {
		return exponent2;
	}

	public Asn1Integer getCoefficient() {
		return coefficient;
	}

	public Asn1Integer getPrime2() {
		return prime2;
	}

	public Asn1Integer getPrivateExponent() {
		return privateExponent;
	}

	public void initFields() {
		super.addComponent(version);
		super.addComponent(modulus);// 模
		super.addComponent(publicExponent);
		super.addComponent(privateExponent);// d
		super.addComponent(prime1);// p
		super.addComponent(prime2);// q
		super.addComponent(exponent1);
		super.addComponent(exponent2);
		super.addComponent(coefficient);// rsa_CRT_qInv,inv(q) mod p
		super.addComponent(otherPrimeInfos);
		// Flagged optional after being added; no other component of this key is flagged this way.
		this.otherPrimeInfos.setOptional(true);
	}

	public Asn1Integer getExponent1() {
		return exponent1;
	}

	@Override
	public byte[] getEncoded() {
		// Runs initFields on each call, so any setter used since construction takes effect in the
		// encoding returned here.
		super.getValue();
		initFields();
		return super.getEncoded();
	}

	public void setModulus(Asn1Integer modulus) {
		this.modulus = modulus;
	}

	/**
	 * Each setter only swaps the field object; the new object reaches the encoding at the next
	 * getEncoded call.
	 */
	public void setPrime1(Asn1Integer rsa_CRT_p) {
		this.prime1 = rsa_CRT_p;
	}

	public void setExponent2(Asn1Integer rsa_CRT_dP) {
		this.exponent2 = rsa_CRT_dP;
	}

	public void setPrime2(Asn1Integer rsa_CRT_q) {
		this.prime2 = rsa_CRT_q;
	}
}
