/*
 * An ASN.1 SEQUENCE of content type, encryption algorithm and an optional encrypted content,
 * registered in that order.
 */
package pkcs7;

import app.x509.AlgorithmIdentifier;
import asn1.Asn1OctetString;
import asn1.ObjectID;
import asn1.Sequence;

/**
 * EncryptedContentInfo (PKCS#7): content type, encryption algorithm and [0] implicit encrypted content.
 */
public class EncryptedContentInfo extends Sequence
{
	public ObjectID contentType = new ObjectID("contentType");
	public AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier("encryptionAlgorithm");
	public Asn1OctetString encryptedContent = new Asn1OctetString("encryptedContent");

	public EncryptedContentInfo(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		// Re-registering brings fields replaced through the setters into the encoding.
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(contentType);
		super.addComponent(encryptionAlgorithm);
		super.addComponent(encryptedContent);
		encryptedContent.setOptional(true);
		encryptedContent.setTagging(IMPLICIT);
		// Class byte -128 is 0x80, context-specific. With tag number 0 and implicit tagging, the
		// content appears as [0] in place of the OCTET STRING tag, or is absent.
		encryptedContent.setTagClass((byte) -128);
		encryptedContent.setTagNumber(0);
	}

	public void setContentType(ObjectID contentType)
	{
		this.contentType = contentType;
	}

	public void setEncryptionAlgorithm(AlgorithmIdentifier encryptionAlgorithm)
	{
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * A replacement gets the optional [0] tagging only when initFields next runs.
	 */
	public void setEncryptedContent(Asn1OctetString encryptedContent)
	{
		this.encryptedContent = encryptedContent;
	}
}
