/*
 * An ASN.1 SEQUENCE of salt, iteration count, key length and PRF, in that order, with the last two
 * marked optional.
 */
package pkcs5;

import app.x509.AlgorithmIdentifier;
import asn1.Asn1Integer;
import asn1.Asn1OctetString;
import asn1.Sequence;

/**
 * PBKDF2-params (PKCS#5): salt, iteration count, optional key length and optional PRF.
 */
public class Pbkdf2Params extends Sequence
{
	public Asn1OctetString salt = new Asn1OctetString("salt");
	public Asn1Integer iterationCount = new Asn1Integer("iterationCount");
	public Asn1Integer keyLength = new Asn1Integer("keyLength");
	public AlgorithmIdentifier prf = new AlgorithmIdentifier("prf");

	public Pbkdf2Params(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		// Re-registering picks up a salt or count swapped in through the setters before encoding.
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(salt);
		super.addComponent(iterationCount);
		super.addComponent(keyLength);
		// The optional flag is set after each component is added, and every initFields call sets
		// it again on the current object.
		keyLength.setOptional(true);
		super.addComponent(prf);
		prf.setOptional(true);
	}

	public Asn1OctetString getSalt()
	{
		return salt;
	}

	public void setSalt(Asn1OctetString salt)
	{
		this.salt = salt;
	}

	public Asn1Integer getIterationCount()
	{
		return iterationCount;
	}

	public void setIterationCount(Asn1Integer iterationCount)
	{
		this.iterationCount = iterationCount;
	}

	/**
	 * keyLength and prf have no setters, so callers fill the returned objects in place.
	 */
	public Asn1Integer getKeyLength()
	{
		return keyLength;
	}

	public AlgorithmIdentifier getPrf()
	{
		return prf;
	}
}
