/*
 * An abstract cipher contract. init and initWithParams take an opmode and a key, setMode and
 * setPadding choose variants by name, update and doFinal process an input range and return bytes,
 * and wrap turns a key into bytes.
 */
package approved.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class CipherEngine {
	public abstract void init(int opmode, Key key, SecureRandom random) throws CloneNotSupportedException, InvalidKeyException;

	public abstract void initWithParams(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException, CloneNotSupportedException;

	/**
	 * An unknown mode name is reported with NoSuchAlgorithmException, while setPadding reports an
	 * unknown padding name with NoSuchPaddingException.
	 */
	public abstract void setMode(String mode) throws NoSuchAlgorithmException;

	public abstract byte[] update(byte[] input, int offset, int length) throws CloneNotSupportedException;

	public abstract byte[] doFinal(byte[] input, int offset, int length)
			throws CloneNotSupportedException, BadPaddingException, IllegalBlockSizeException;

	public abstract byte[] wrap(Key key) throws CloneNotSupportedException, IllegalBlockSizeException;

	public abstract void setPadding(String padding) throws NoSuchPaddingException;
}
