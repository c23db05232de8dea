/*
 * Models public key info as an ASN.1 sequence of an algorithm identifier and a bit-string key.
 * resetFields adds both fields to the parent and clears the cached encoding. getEncoded calls it
 * before encoding and then caches the result.
 */
package app.x509;

import asn1.BitString;
import asn1.Sequence;

public class SubjectPublicKeyInfo  extends Sequence 
{

	public AlgorithmIdentifier algorithm = new AlgorithmIdentifier("algorithm");
	public asn1.BitString   subjectPublicKey = new asn1.BitString("subjectPublicKey");
	public byte[] encoded;

	public SubjectPublicKeyInfo(String name)
	{
		super(name);
		resetFields();
	}

	/*
	* Returns the encoding of this ASN1 item.
	*/
	@Override
	public byte[] getEncoded()
	{
		if (encoded != null)
		{
			return encoded;
		}
		super.getValue();	// it has to read fields
		resetFields();
		encoded =  super.getEncoded();
		return encoded;
	}
	
	public BitString getSubjectPublicKey()
	{
		return subjectPublicKey;
	}
	
	public void resetFields()
	{
		super.addComponent(algorithm);
		super.addComponent(subjectPublicKey);
		encoded = null;
	}
	
	
	
	
}
