/*
 * An ASN.1 SEQUENCE OF whose element template is a PrivateCrtParams.
 */
package rsa.asn1;

import asn1.SequenceOf;

public class OtherPrimeInfos extends SequenceOf {
	public OtherPrimeInfos(String id) {
		super(id, new PrivateCrtParams("OtherPrimeInfo"));

	}
}
