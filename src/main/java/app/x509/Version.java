/*
 * An ASN.1 integer that TBSCertificate uses as the version, tagged explicitly with context tag
 * [0].
 */
package app.x509;

import asn1.Asn1Integer;

public class Version  extends Asn1Integer
{
	public Version(String name)
	{
		super(name);
	}
}
