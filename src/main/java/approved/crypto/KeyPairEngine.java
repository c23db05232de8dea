/*
 * The key-pair contract: ApprovedKeyPairGenerator calls initialize with its random source, then
 * generateKeyPair.
 */
package approved.crypto;

import java.security.KeyPair;
import java.security.SecureRandom;

public abstract class KeyPairEngine {
	public abstract void initialize(int keysize, SecureRandom random);
	public abstract KeyPair generateKeyPair();
}
