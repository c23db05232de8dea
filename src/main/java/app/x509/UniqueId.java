/*
 * A bit string used for the optional issuer and subject unique ID fields.
 */
package app.x509;

import asn1.BitString;

public class UniqueId extends BitString {
	
	public UniqueId(String name) { 
        super(name);
    }
	
}
