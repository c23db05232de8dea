/*
 * Implements RSA encryption and decryption with OAEP padding over SHA-1 and MGF1, behind the
 * CipherEngine interface. init reads the key for one direction, records it in mode, and calls
 * reset, which sizes buffer from the modulus. update only collects bytes into buffer, and doFinal
 * runs encrypt or decrypt on everything collected, then resets for the next message. encrypt pads
 * with oaepEncode and raises to the public exponent; decrypt applies the private key through
 * RsaMath.privateModPow and strips the padding with oaepDecode. One digest object serves label
 * hashing and every mgf1 call, so an instance handles one message at a time.
 */
package crypto.rsa;

import approved.crypto.CipherEngine;
import crypto.keys.EncodableRsaKey;
import util.ByteArrays;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

public class OaepCipher extends CipherEngine {
	public int mode = 0; //1 for encryption, 2 for decryption
	public BigInteger modulus, publicExponent, privateExponent;
	public BigInteger primeP, primeQ, crtCoefficient; //CRT params
	
	/**
	 * Shared by oaepEncode, oaepDecode and mgf1; its 20-byte SHA-1 output sets hLen everywhere.
	 */
	public MessageDigest digest;
	/**
	 * Hashed into lHash on both sides, so encryption and decryption must use the same label or
	 * decoding fails the lHash check.
	 */
	public byte[] label = new byte[0];
	/**
	 * Holds input gathered by update; reset gives it emLen - 2*hLen - 2 bytes when encrypting,
	 * which is the OAEP message limit, and emLen bytes when decrypting.
	 */
	public byte[] buffer;
	/**
	 * Number of bytes of buffer filled so far; encrypt and decrypt read only this many.
	 */
	public int bufferOffset;
	/**
	 * Source of the OAEP seed; init replaces it with its argument, which may be null.
	 */
	public Random random;

	/**
	 * Any failure to get SHA-1 becomes an InternalError, so a constructed instance always has a
	 * digest and a random source.
	 */
	public OaepCipher() {
		try {
			digest = MessageDigest.getInstance("SHA1");
			random = new SecureRandom();
		} catch(Exception ex) {
			throw new InternalError("Unable to instantiate messagedigest:" + "SHA1");
		}

	}

	@Override
	public void setMode(final String m) {
	}
	
	@Override
	public void setPadding(final String paddingStr) {
	}

	/**
	 * The parameter spec is ignored, so OAEP always uses SHA-1, MGF1 and the current label
	 * whatever p asks for.
	 */
	@Override
	public void initWithParams(final int opmode, final Key k, final AlgorithmParameterSpec p, final SecureRandom r) throws InvalidKeyException {
		init(opmode, k, r);
	}

	/**
	 * Copies key components into fields, so the key object is not consulted again. A key of the
	 * wrong type for the direction fails the cast and is reported as InvalidKeyException; any
	 * opmode other than encrypt or decrypt is rejected.
	 */
	@Override
	public void init(final int opmode, final Key k, final SecureRandom r) throws InvalidKeyException {
		if(opmode == Cipher.ENCRYPT_MODE) {
			try {
				mode = 1;
				final RSAPublicKey rsaKey = (RSAPublicKey)k;
				modulus = rsaKey.getModulus();
				publicExponent = rsaKey.getPublicExponent();
			} catch(Exception ex) {
				throw new InvalidKeyException("unsupported key format : " + k.getClass());
			}
		} else if(opmode == Cipher.DECRYPT_MODE) {
			try {
				mode = 2;
				// The RsaPrivateKey type is tried first, then the standard CRT interface; a plain
				// RSAPrivateKey supplies only modulus and private exponent, and the CRT fields are
				// nulled so none from an earlier key remain.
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
				throw new InvalidKeyException("unsupported key format : " + k.getClass());
			}
		} else { //other is unsupported
			throw new UnsupportedOperationException("unsupported mode : " + opmode);
		}
		// A null r is allowed; oaepEncode creates a SecureRandom on first use.
		this.random = r;
		// reset reads modulus and mode, so it must run after the key is read.
		reset();
	}

	@Override
	public byte[] update(final byte[] in, final int inOffset, final int len) {
		// mode stays 0 until init succeeds and buffer is still null then, so this check must come
		// first.
		if(mode == 0) {
			throw new IllegalArgumentException("key- initialization required");
		}
		// Overflow is rejected before copying, so a too-long message leaves buffer unchanged.
		// Example: encrypting with a 2048-bit key allows at most 214 bytes in total across all
		// update calls.
		if(bufferOffset + len > buffer.length) {
			throw new IllegalArgumentException("message too long");
		}
		System.arraycopy(in, inOffset, buffer, bufferOffset, len);
		bufferOffset += len;
		
		// Output is produced only by doFinal.
		return null;
	}

	@Override
	public byte[] doFinal(final byte[] in, final int inOffset, final int len) {
		// The final chunk goes through update, so the same length limit applies to it.
		update(in, inOffset, len);
		final byte[] retval;
		if(mode == 1) {
			retval = encrypt();
		} else {
			retval = decrypt();
		}
		// Empties the buffer so the next message can use the same key without another init.
		reset();
		return retval;
	}	
	
	/**
	 * Encrypts the serialised key bytes as one message, so the cipher must be in encrypt mode and
	 * the encoding must fit the buffer; anything already collected by update is placed in front of
	 * it.
	 */
	@Override
	public byte[] wrap(final Key k) throws CloneNotSupportedException {
		byte[] bytes;

		if(k instanceof EncodableRsaKey) {
			bytes = (new CopyableBytes((EncodableRsaKey)k)).toBytes();
		} else {
			bytes = k.getEncoded();
		}
		
		final byte[] retval; 
		try {
			if(false) {
				throw (BadPaddingException)null;
			}
			retval = doFinal(bytes, 0, bytes.length);
			return retval;	
		} catch(BadPaddingException ex) {
			throw new RuntimeException("PANIC: Unreachable code reached.");
		}
	}

	/**
	 * Builds the mask by hashing mgfSeed followed by a 4-byte big-endian counter counting up from
	 * 0, then truncating the concatenation to maskLen. Example with SHA-1: maskLen 235 gives
	 * numIters (235+19)/20 = 12, so 240 hash bytes, of which 235 are kept.
	 */
	public byte[] mgf1(final byte[] mgfSeed, final int maskLen) {
		final int hLen = digest.getDigestLength();
		final int numIters = (maskLen + hLen - 1) / hLen;
		byte[] t = new byte[0];
		for(int i = 0; i < numIters; i++) {
			final byte[] c = new byte[] {
				(byte)(i >>> 24), (byte)(i >>> 16), (byte)(i >>> 8), (byte)i,
			};
			final byte[] buf = ByteArrays.concat(mgfSeed, c);
			final byte[] hash = digest.digest(buf);
			t = ByteArrays.concat(t, hash);
		}
		final byte[] retval = new byte[maskLen];
		System.arraycopy(t, 0, retval, 0, maskLen);
		return retval;
	}

	//EM = Y || maskedSeed || maskedDB
	public byte[] oaepEncode(final byte[] m, final byte[] label) {
		// Relies on m.length <= emLen - 2*hLen - 2, which reset enforces through the buffer size;
		// longer input would push the 0x01 index into lHash or below zero. Example, 2048-bit
		// modulus and SHA-1: emLen 256, dbLen 235, and a 214-byte message puts 0x01 at index 20,
		// right after lHash, with no PS zeros.
		final int emLen = getModulusLength(); //expected EM length
		final int hLen = digest.getDigestLength();
		final int mLen = m.length;
		final int dbLen = emLen - hLen - 1;

		//lHash = Hash(label)
		digest.reset();
		final byte[] lHash = digest.digest(label);

		//DB = lHash || PS || 0x01 || M
		final byte[] db = new byte[dbLen];
		System.arraycopy(lHash, 0, db, 0, hLen);
		// PS needs no writes: the new array is already zero between lHash and the 0x01 marker.
		db[dbLen - mLen - 1] = 0x01;
		System.arraycopy(m, 0, db, dbLen - mLen, mLen);
		//seed  = random octets
		final byte[] seed = new byte[hLen];
		// init may have stored a null random.
		if(random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(seed);

		//dbMask = MGF(seed, dbLen)
		//maskedDB = DB ^ dbMask

		final byte[] dbMask = mgf1(seed, dbLen);
		final byte[] maskedDB = new byte[dbLen];
		for(int i = 0; i < dbLen; i++) {
			maskedDB[i] = (byte)(db[i] ^ dbMask[i]);
		}
		//seedMask = MGF(maskedDB, hLen)
		//maskedSeed = seed ^ seedMask
		final byte[] seedMask = mgf1(maskedDB, hLen);
		final byte[] maskedSeed = new byte[hLen];
		for(int i = 0; i < hLen; i++) {
			maskedSeed[i] = (byte)(seed[i] ^ seedMask[i]);
		}

		//EM = Y || maskedSeed || maskedDB
		final byte[] em = new byte[emLen];
		// em[0] stays 0, which keeps the number below the modulus: the modulus has more than
		// 8*(emLen-1) bits, while em read as a number has at most that many.
		System.arraycopy(maskedSeed, 0, em, 1, hLen);
		System.arraycopy(maskedDB, 0, em, hLen + 1, dbLen);

		return em;
	}
	//decode
	public byte[] oaepDecode(final byte[] em, final byte[] label) {
		// Reverses oaepEncode: unmasks the seed with MGF1 of maskedDB, then DB with MGF1 of the
		// seed, and throws the same "decryption error" for every failed check. em must hold emLen
		// bytes, as decrypt ensures.
		final int emLen = getModulusLength(); //expected EM length
		final int hLen = digest.getDigestLength();
		final int dbLen = emLen - hLen - 1;
	
		//lHash = Hash(label)
		digest.reset();
		final byte[] lHash = digest.digest(label);
		
		//separate em; Y is checked together with lHash, so every failure reads the same
		byte y = em[0]; //Y = em[0:1]

		byte[] maskedSeed = new byte[hLen];
		System.arraycopy(em, 1, maskedSeed, 0, hLen);
		byte[] maskedDB   = new byte[dbLen]; //dbLen
		System.arraycopy(em, hLen+1, maskedDB, 0, dbLen);

		//seedMask = MGF(maskedDB, hLen)
		//seed = maskedSeed ^ seedMask
		final byte[] seedMask = mgf1(maskedDB, hLen);
		
		final byte[] seed = new byte[hLen];
		for(int i = 0; i < hLen; i++) {
			seed[i] = (byte)(maskedSeed[i] ^ seedMask[i]);
		}	

		//dbMask = MGF(seed, dbLen)
		//DB = maskedDB ^ dbMask	
		final byte[] dbMask = mgf1(seed, dbLen);
		final byte[] db = new byte[dbLen];
		for(int i = 0; i < dbLen; i++) {
			db[i]   = (byte)(maskedDB[i] ^ dbMask[i]);
		}
		//compare the leading bytes of DB with the label hash
		byte[] lHashDb = new byte[hLen];
		System.arraycopy(db, 0, lHashDb, 0, hLen);
		// The non-short-circuit | evaluates both tests every time, and MessageDigest.isEqual
		// compares the full hashes.
		if(y != 0x0 | !MessageDigest.isEqual(lHash, lHashDb)) {
			throw new IllegalArgumentException("decryption error");
		}

		//after lHash, PS consists of 0x00 octets followed by the marker 0x01
		int idx = hLen;
		// Skips PS zeros after lHash and stops at the first 0x01; any other byte, or reaching
		// dbLen without a 0x01, rejects the input.
		for(idx = hLen; idx < dbLen; idx++) {
			byte emU = db[idx];
			if(emU == 0x00) {
				continue;
			} else if(emU == 0x01) {
				break; //end of checking
			} else {
				throw new IllegalArgumentException("decryption error");
			}
		}

		//no marker 0x01 found
		if(idx == dbLen) {
			throw new IllegalArgumentException("decryption error");
		}

		//length of M
		int mLen = dbLen - idx - 1;
		byte[] m = new byte[mLen];
		System.arraycopy(db, idx+1, m, 0, mLen);
		return m;
	}

	//--------------------
	//helper functions
	//--------------------

	public final int getModulusLength() {
		// Rounds bits up to whole bytes: 2048 bits gives 256, 2049 gives 257.
		return (modulus.bitLength() + 7) / 8;
	}
	
	/**
	 * Allocates a new buffer, dropping any collected bytes. For encryption emLen - 2*hLen - 2 must
	 * not be negative, so with SHA-1 the modulus needs at least 42 bytes.
	 */
	public final void reset() {
		final int emLen = getModulusLength();
		final int hLen = digest.getDigestLength();
		if(mode == 1) {
			buffer = new byte[emLen - hLen * 2 - 2];
		} else {
			buffer = new byte[emLen];
		}
		bufferOffset = 0;
	}
	
	//OAEP for encryption/decoding
	public byte[] encrypt() {
		// Pads the collected bytes and returns a ciphertext of emLen bytes, the exact length
		// decrypt demands.
		final int emLen = getModulusLength();
		final byte[] msg = new byte[bufferOffset];
		System.arraycopy(buffer, 0, msg, 0, bufferOffset);
		final byte[] em = oaepEncode(msg, label);
		final BigInteger encodedNumber = RsaMath.modPow(new BigInteger (1, em), modulus, publicExponent);
		return ByteArrays.fromBigInteger(encodedNumber, emLen);
	}

	public byte[] decrypt() {
		final int emLen = getModulusLength(); //EM octet length
		// Only bytes actually supplied count, so input shorter than the modulus length is rejected
		// below rather than zero-padded.
		final int emLen2 = bufferOffset;
		final byte[] em = new byte[emLen2];
		System.arraycopy(buffer, 0, em, 0, emLen2);

		if(emLen2 != emLen) {
			throw new IllegalArgumentException("decryption error, invalid length : " + emLen2);
		}
		final BigInteger sigNumber = new BigInteger(1, em);
		// The CRT fields may be null for a key that holds only the private exponent;
		// RsaMath.privateModPow receives them as they are.
		final BigInteger decodedNumber = RsaMath.privateModPow(sigNumber, modulus, publicExponent, privateExponent, primeP, primeQ, crtCoefficient);
		// Written out at emLen bytes so the Y byte sits at index 0 for oaepDecode.
		final byte[] decodedBytes = ByteArrays.fromBigInteger(decodedNumber, emLen);
	
		//decodes EM
		return oaepDecode(decodedBytes, label);
	}

}
