/*
 * An ASN.1 integer that serves as the certificate serial number field.
 */
package app.x509;

import asn1.Asn1Integer;

public class SerialNumber extends Asn1Integer 
{
	public SerialNumber(String name)
	{
		super(name);
	}
	
}
