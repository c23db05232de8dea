/*
 * An ASN.1 SEQUENCE of a version INTEGER followed by a nested EncryptedContentInfo, which
 * re-registers its own fields.
 */
package pkcs7;

import asn1.Asn1Integer;
import asn1.Sequence;

/**
 * EncryptedData (PKCS#7): version and encrypted content info.
 */
public class EncryptedData extends Sequence
{
	public Asn1Integer version = new Asn1Integer("version");
	public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");

	public EncryptedData(String name)
	{
		super(name);
		initFields();
	}

	@Override
	public byte[] getEncoded()
	{
		super.getValue();	// it has to read fields
		// Re-registering brings a version or content info swapped in through the setters into the
		// encoding.
		initFields();
		return super.getEncoded();
	}

	public void initFields()
	{
		super.addComponent(version);
		super.addComponent(encryptedContentInfo);
	}

	public void setVersion(Asn1Integer version)
	{
		this.version = version;
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo)
	{
		this.encryptedContentInfo = encryptedContentInfo;
	}
}
