/*
 * An ASN.1 sequence whose element template is an Extension.
 */
package app.x509;

import asn1.SequenceOf;

public class Extensions extends SequenceOf 
{
	public Extensions(String name) 
	{ 
        super(name, new Extension("Extension"));
    }	
}
