/*
 * Performs RSA with PKCS#1 v1.5 block padding through the CipherEngine interface, one whole block
 * per call. init copies the key fields, sets mode to 1 or 2, which match Cipher.ENCRYPT_MODE and
 * Cipher.DECRYPT_MODE that doFinal compares against, and allocates a buffer the size of the
 * modulus. doFinal pads when encrypting, exponentiates, left-pads the result to the modulus length
 * and unpads when decrypting; update does the same work.
 */
package crypto.rsa;

import approved.crypto.CipherEngine;
import crypto.util.BigIntegers;
import memory.Zeroizer;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

//block cipher
public class RsaCipher extends CipherEngine {
	//constants
	public static final BigInteger zero = BigInteger.valueOf(0);

	//variables with mode
	public int mode = 0; //1 for encryption, 2 for decryption
	
	public BigInteger modulus, publicExponent, privateExponent;
	public BigInteger primeP, primeQ, crtCoefficient; //CRT params
	public byte[] buffer;
	/**
	 * Unsigned byte length of the modulus, set by allocateBuffer; every block in and out has this
	 * length.
	 */
	public int modulusLength;
	
	@Override
	public void setMode(final String modeStr) {
	}

	@Override
	public void setPadding(final String paddingStr) {
	}

	@Override
	public void init(final int opmode, final Key k, final SecureRandom r) throws InvalidKeyException {
		// Every opmode other than ENCRYPT_MODE falls into the decrypt branch.
		if(opmode == Cipher.ENCRYPT_MODE) {
			try {
				mode = 1;
				final RSAPublicKey rsaKey = (RSAPublicKey)k;
				modulus = rsaKey.getModulus();
				publicExponent = rsaKey.getPublicExponent();
			} catch(Exception ex) {
				throw new InvalidKeyException("unsupported key format");
			}
		} else {
			try {
				mode = 2;
				if(k instanceof RsaPrivateKey) {
					final RsaPrivateKey rsaKey = (RsaPrivateKey)k;
					modulus = rsaKey.getModulus();
					publicExponent = rsaKey.getPublicExponent();
					privateExponent = rsaKey.requirePrivateExponent();
					primeP = rsaKey.primePValue();
					primeQ = rsaKey.primeQValue();
					crtCoefficient = rsaKey.crtCoefficientValue();
				} else if(k instanceof RSAPrivateCrtKey) {
					final RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey)k;
					modulus = rsaKey.getModulus();
					privateExponent = rsaKey.getPrivateExponent();
					publicExponent = rsaKey.getPublicExponent();
					primeP = rsaKey.getPrimeP();
					primeQ = rsaKey.getPrimeQ();
					crtCoefficient = rsaKey.getCrtCoefficient();
				} else {
					final RSAPrivateKey rsaKey = (RSAPrivateKey)k;
					modulus = rsaKey.getModulus();
					privateExponent = rsaKey.getPrivateExponent();
					primeP = primeQ = crtCoefficient = null;
				}
			} catch(Exception ex) {
				throw new InvalidKeyException("unsupported key format");
			}
		}
		//must do this
		allocateBuffer();
	}

	@Override
	public void initWithParams(final int opmode, final Key k, final AlgorithmParameterSpec p, final SecureRandom r) throws InvalidKeyException {
		// The parameter spec is ignored.
		init(opmode, k, r);
	}

	@Override
	public byte[] wrap(final Key k) {
		return null;
	}

	@Override
	public byte[] update(final byte[] in, final int inOffset, final int inLen) {
		try{
			// Each update call processes and returns a complete block, and any exception is
			// rethrown as IllegalArgumentException.
			return doFinal(in, inOffset, inLen);
		} catch(final Exception ex) {
			throw new IllegalArgumentException("update failed : " + ex);
		}
	}

	@Override
	public byte[] doFinal(final byte[] in, final int inOffset, final int inLen) {
		if(inLen < 0) {
			throw new IllegalArgumentException("inLen < 0");
		}

		// Fixed block size: the copy into buffer reads this many bytes from padded, so decrypt
		// input shorter than modulusLength makes the copy throw, and longer input is cut to its
		// first modulusLength bytes.
		final int inputLength = modulusLength;
		//copy the input bytes
		final byte inputBuffer[] = new byte[inLen];
		System.arraycopy(in, inOffset, inputBuffer, 0, inLen);
		
		byte[] padded = inputBuffer;
		
		//padding for ENC
		if(mode == Cipher.ENCRYPT_MODE) {
			// Pads to a full modulusLength block with block type 0x2.
			padded = Pkcs1Padding.pad(modulusLength, inputBuffer, (byte)0x2, true);
		}

		//clear the buffer
		Zeroizer.zeroize(buffer);
		//input msg as buffer.size-inputLen and retval-inputLen usable buffer
		System.arraycopy(padded, 0, buffer, buffer.length - inputLength, inputLength);
		
		//convert
		final BigInteger num = new BigInteger(1, buffer);

		if(modulus.compareTo(zero) <= 0) {
			byte[] t = modulus.toByteArray();
			modulus = new BigInteger(1, t);
		}

		BigInteger retval = null;
		//only encrypted with common-key and private decryption;
		if(mode == Cipher.ENCRYPT_MODE) {
			retval = RsaMath.modPow(num, modulus, publicExponent);
		}

		if(mode == Cipher.DECRYPT_MODE) {
			retval = RsaMath.privateModPow(num, modulus, publicExponent, privateExponent, primeP, primeQ, crtCoefficient);
		} 

		byte[] bytes = BigIntegers.toUnsignedBytes(retval);
		byte[] res = new byte[inputLength];
		// The result is right-aligned in res, so a 255-byte result for a 256-byte modulus lands at
		// offset 1 behind one zero byte, and unpad sees a full block.
		System.arraycopy(bytes, 0, res, inputLength - bytes.length, bytes.length);

		if(mode == Cipher.DECRYPT_MODE) {
			// Only decryption strips padding; encryption returns the whole block.
			bytes = Pkcs1Padding.unpad(modulusLength, res, false);
		} else {
			bytes = res;
		}
		return bytes;
	}

	// helper functions
	public final void allocateBuffer() {
		// Uses the unsigned byte length, for example 256 for a 2048-bit modulus, so a sign byte
		// never enlarges the block.
		modulusLength = (BigIntegers.toUnsignedBytes(modulus)).length;
		buffer = new byte[modulusLength];
	}
	
}
