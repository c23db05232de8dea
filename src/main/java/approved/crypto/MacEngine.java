/*
 * An abstract MAC contract: init with a key and parameter spec, update with input ranges, then
 * doFinal for the result. clone is declared abstract again, so every subclass must supply its own
 * copy.
 */
package approved.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public abstract class MacEngine {
	public abstract void init(Key key, AlgorithmParameterSpec paramSpec)
			throws InvalidAlgorithmParameterException, InvalidKeyException;

	public abstract void update(byte[] input, int offset, int length);

	public abstract byte[] doFinal();

	@Override
	public abstract Object clone() throws CloneNotSupportedException;
}
