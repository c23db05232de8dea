package app.x509;

import asn1.Sequence;
import asn1.Time;

public class Validity  extends Sequence 
{
	public Time notBefore = new Time("notBefore");
	public Time notAfter = new Time("notAfter");

	public Validity(String name)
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
		super.getValue();	// it has to read fields
		initFields();
		return super.getEncoded();
	}
	
	/**
	 * Order is fixed: notBefore, then notAfter. Nothing is cached, so every encode re-registers
	 * both.
	 */
	public void initFields()
	{
		super.addComponent(notBefore);
		super.addComponent(notAfter);
	}

}
