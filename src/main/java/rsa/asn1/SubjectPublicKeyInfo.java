/*
 * Models the SubjectPublicKeyInfo sequence of an algorithm identifier and a bit string, and caches
 * its encoding.
 */
package rsa.asn1;

import asn1.Asn1Identifier;
import asn1.BitString;
import asn1.Sequence;

//	SubjectPublicKeyInfo ::= SEQUENCE {
//		 algorithm AlgorithmIdentifier,
//		 subjectPublicKey BIT STRING }   
public class SubjectPublicKeyInfo extends Sequence {
	public Asn1Identifier algorithmIdentifier;
	public BitString subjectPublicKeyField;
	public byte[] encodedCache;
	public SubjectPublicKeyInfo(String id) {
		super(id);
		algorithmIdentifier =new Asn1Identifier("algorithm");
		subjectPublicKeyField = new BitString("subjectPublicKey");
		initFields();
	}
	@Override
	public byte[] getEncoded(){
		// Once cached, the bytes are returned as they are. Changes made to the returned BitString
		// show up only after initFields clears the cache or encodedCache is set to null.
		if(encodedCache!=null)
			return encodedCache;
		super.getValue();
		initFields();
		this.encodedCache = super.getEncoded();
		return encodedCache;
	}
	public BitString getSubjectPublicKey(){
		return subjectPublicKeyField;
	}
	public void initFields() {
		super.addComponent(algorithmIdentifier);
		super.addComponent(subjectPublicKeyField);
		encodedCache = null;
	}
}
