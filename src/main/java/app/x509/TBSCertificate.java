package app.x509;

import asn1.Sequence;

public class TBSCertificate  extends Sequence {

	

	public Version version = new Version("version");
	public SerialNumber serialNumber = new SerialNumber("serialNumber");
	public AlgorithmIdentifier signature = new AlgorithmIdentifier("signature");
	public Name issuer = new Name("issuer");
	public Validity validity = new Validity("validity");
	public Name subject = new Name("subject");
	public SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo("subjectPublicKeyInfo");
	public UniqueId issuerUniqueId = new UniqueId("issuerUniqueID");
	public UniqueId subjectUniqueId = new UniqueId("subjectUniqueID");
	public Extensions extensions = new Extensions("extensions");
	public byte[] encoded;
	
	public TBSCertificate(String name)
	{
		super(name);
		initFields();
	}
	
	/**
	* Returns the encoding of this ASN1 item.
	*/
	@Override
	public byte[] getEncoded()
	{
		// Cached bytes from decode or an earlier encode are returned even if fields changed since.
		if (this.encoded != null)
		{
			return this.encoded;
		}
		super.getValue();	// it has to read fields
		initFields();
		encoded = super.getEncoded();    
		return encoded;
	}

	/**
	* Decodes an encoded value to fill in details of the inheriting ASN.1
	* object.
	*/
	@Override
	public void decode(byte[] value)
	{
		// The cache is set only after decoding succeeds; if decoding throws, the previous cache
		// stays.
		super.decode(value);
		encoded = value;
	}
	
	public SubjectPublicKeyInfo getSubjectPublicKeyInfo()
	{
		return subjectPublicKeyInfo;
	}
	
	public Name getSubject()
	{
		return subject;
	}
	
	/**
	 * Components are added in TBSCertificate sequence order; changing this order changes the
	 * encoding.
	 */
	public void initFields()
	{
		super.addComponent(version);
		// (byte) -128 is 0x80, the BER context-specific class bits; version gets context tag [0]
		// with explicit tagging.
		this.version.setTagging(EXPLICIT);
		this.version.setTagClass((byte) -128);
		this.version.setTagNumber(0);
		super.addComponent(serialNumber);
		super.addComponent(signature);
		super.addComponent(issuer);
		super.addComponent(validity);
		super.addComponent(subject);
		super.addComponent(subjectPublicKeyInfo);
		super.addComponent(issuerUniqueId);
		// The unique IDs are optional, use context tags [1] and [2], and are tagged implicitly.
		this.issuerUniqueId.setOptional(true);
		this.issuerUniqueId.setTagging(IMPLICIT);
		this.issuerUniqueId.setTagClass((byte) -128);
		this.issuerUniqueId.setTagNumber(1);
		super.addComponent(subjectUniqueId);
		this.subjectUniqueId.setOptional(true);
		this.subjectUniqueId.setTagging(IMPLICIT);
		this.subjectUniqueId.setTagClass((byte) -128);
		this.subjectUniqueId.setTagNumber(2);
		super.addComponent(extensions);
		// extensions is optional, with context tag [3] and the same tagging mode as version.
		this.extensions.setOptional(true);
		this.extensions.setTagging(EXPLICIT);
		this.extensions.setTagClass((byte) -128);
		this.extensions.setTagNumber(3);
		// Clearing the cache makes the next getEncoded encode again.
		encoded = null;		
	}
}
