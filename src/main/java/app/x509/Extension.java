/*
 * Models an extension as an ASN.1 sequence of an identifier, an optional critical flag and an
 * octet-string value.
 */
package app.x509;

import asn1.Boolean;
import asn1.ObjectID;
import asn1.Asn1OctetString;
import asn1.Sequence;

public class Extension extends Sequence
{
	public ObjectID extnId = new ObjectID("extnID");
	public Boolean critical = new Boolean("critical");
	public Asn1OctetString extnValue = new Asn1OctetString("extnValue");
	public byte[] encoded;
	
	public Extension(String name)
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
		// Encoding happens once; changes to the fields after the first getEncoded call are not
		// reflected in the cached bytes.
		if (this.encoded != null)
		{
			return this.encoded;
		}
		super.getValue();	// it has to read fields
		initFields();
		this.encoded =  super.getEncoded();
		return encoded;
	}
	
	public void initFields()
	{
		super.addComponent(extnId);
		super.addComponent(critical);
		critical.setOptional(true);
		super.addComponent(extnValue);
	}

}
