/*
 * Fixes the PSS signature base to SHA-1 for message hashing and MGF1.
 */
package crypto.rsa;

public class Sha1PssSignature extends PssSignature {

	public Sha1PssSignature() {
		super("SHA-1");
	}

}
