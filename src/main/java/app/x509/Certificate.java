package app.x509;

import asn1.Sequence;

public class Certificate extends Sequence
{

	public TBSCertificate tbsCertificate = new TBSCertificate("tbsCertificate");
	public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier("signatureAlgorithm");
	public asn1.BitString signature = new asn1.BitString("signature");
	public byte[] encoded;
	public boolean locked;

	public Certificate(String name)
	{
		super(name);
		resetFields();	
	}

	/**
	* Returns the encoding of this ASN1 item.
	*/
	@Override
	public byte[] getEncoded()
	{
		// Cached bytes win: once decode or an earlier call sets them, later field changes are not
		// encoded.
		if (this.encoded != null)
		{
			return this.encoded;
		}
		super.getValue();	// it has to read fields
		resetFields();
		this.encoded = super.getEncoded();
		return encoded;
	}
	
	/**
	* Decodes an encoded value to fill in details of the inheriting ASN.1
	* object.
	*/
	@Override
	public void decode(byte[] value)
	{
		// When locked, the fields keep their values; only the raw bytes are stored and returned
		// later.
		if (!locked) 
		{
			super.decode(value);
		}
		this.encoded = value;
	}
	
	public TBSCertificate getTbsCertificate()
	{
		return tbsCertificate;
	}
	
	/**
	 * Components go in certificate order; the cache is cleared so the next encode runs again.
	 */
	public void resetFields()
	{
		super.addComponent(tbsCertificate);
		super.addComponent(signatureAlgorithm);
		super.addComponent(signature);
		encoded = null;
	}
		
	
}
