/*
 * Computes and checks RSA-PSS signatures with MGF1, using the message digest named by the
 * subclass. Message bytes stream into digest through updateRange. sign then calls encodeMessage,
 * which finishes that digest, salts and hashes it again, and masks the block with mgf1; the result
 * is raised to the private exponent. verify raises the signature to the public exponent and passes
 * the block to verifyEncoded, which finishes the same digest and repeats the hashing with the
 * recovered salt. The salt length is a static field shared by every instance, and checkKeyLength,
 * run by both init methods, makes sure the modulus leaves room for hash, salt and the two fixed
 * bytes.
 */
package crypto.rsa;

import approved.crypto.SignatureEngine;
import util.ByteArrays;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;
import rsa.asn1.SubjectPublicKeyInfo;

/**
 * RSA PSS Signature (PKCS#1 v.2.1, PSS with MGF1)
 */
public abstract class PssSignature extends SignatureEngine {
	//salt length, in byte
	public static int saltLength = 20; //default value as SHA1

	//parameters used for sign/verify
	public BigInteger modulus, publicExponent, privateExponent;
	public BigInteger primeP, primeQ, crtCoefficient;
	
	/**
	 * Used first to accumulate the message and, once that hash is taken, for the salted hash and
	 * mgf1; the message hash must always be taken first.
	 */
	public final MessageDigest digest;
	/**
	 * Supplies the salt in encodeMessage; verification does not use it.
	 */
	public Random random;

	/**
	 * An unknown digest name becomes an InternalError.
	 */
	public PssSignature(String digestAlgorithm) {
		try {
			 digest = MessageDigest.getInstance(digestAlgorithm);
		} catch(Exception ex) {
			throw new InternalError("Unable to instantiate messagedigest:" + digestAlgorithm);
		}

		random = new SecureRandom();
	}

	/**
	 * initializatoin
	 * @param key
	 * @exception InvalidKeyException
	 */
	@Override
	public void initSign(final PrivateKey key) throws InvalidKeyException {
		if(key instanceof RsaPrivateKey) { //for RsaPrivateKey interface of CRT params
			final RsaPrivateKey rsaKey = (RsaPrivateKey)key;
			modulus = rsaKey.getModulus();
			publicExponent  = rsaKey.getPublicExponent();
			privateExponent = rsaKey.requirePrivateExponent();
			primeP = rsaKey.primePValue();
			primeQ = rsaKey.primeQValue();
			crtCoefficient = rsaKey.crtCoefficientValue();
		} else if(key instanceof RSAPrivateCrtKey) { //for RSAPrivateCrtKey interface of CRT params
			final RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey)key;
			modulus = rsaKey.getModulus();
			privateExponent = rsaKey.getPrivateExponent();
			//optional parameters
			publicExponent = rsaKey.getPublicExponent();
			primeP = rsaKey.getPrimeP();
			primeQ = rsaKey.getPrimeQ();
			crtCoefficient = rsaKey.getCrtCoefficient();
		} else { //just a private exponent case
			final RSAPrivateKey rsaKey = (RSAPrivateKey)key;
			modulus = rsaKey.getModulus();
			privateExponent = rsaKey.getPrivateExponent();
			primeP = primeQ = crtCoefficient = null;
		}
		// The check also resets digest, so message data fed before init is discarded.
		checkKeyLength(); 
	}

	@Override
	public void initVerify(final PublicKey key) throws InvalidKeyException {
		if(key instanceof RSAPublicKey) { //ready to use RSAPublicKey
			final RSAPublicKey rsaKey = (RSAPublicKey)key;
			modulus = rsaKey.getModulus();
			publicExponent = rsaKey.getPublicExponent();
			primeP = primeQ = crtCoefficient = null;
			checkKeyLength();
		} else { //using pubkey encode
			try {
				// Other key types are decoded from their SubjectPublicKeyInfo encoding, and the
				// embedded key bytes are parsed by RsaPublicKeyImpl; every failure here turns into
				// the same InvalidKeyException.
				final byte[] encoded = key.getEncoded();
				final SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo("spki");
				spki.decode(encoded);
 
				final byte[] pubKeyEncoded = (byte[])spki.getSubjectPublicKey().getValue();
				final RsaPublicKeyImpl rsaKey = new RsaPublicKeyImpl(pubKeyEncoded);
				modulus = rsaKey.getModulus();
				publicExponent = rsaKey.getPublicExponent();

				primeP = primeQ = crtCoefficient = null;
				//a key that is too short is reported as an unusable public key too
				checkKeyLength();
			} catch(Exception ex) {
				throw new InvalidKeyException("Not an RSA public key");
			}
		}
	}

	@Override
	public void updateRange(final byte[] data, final int offset, final int len) {
		// Only hashes; the digest stays open until sign or verify finishes it.
		digest.update(data, offset, len);
	}

	@Override
	public boolean verify(final byte[] sig) throws SignatureException {
		final int bits = modulus.bitLength();
		// outLen is ceil((bits-1)/8), the EM length: 2048 bits gives 256, and 2049 bits also gives
		// 256 while the signature itself is 257 bytes.
		final int outLen = (bits + 6) / 8;

		//checks signature-length
		if(sig.length != getSignatureLength()) {
			throw new SignatureException("invalid signature");
		}

		final BigInteger sigNumber = new BigInteger(1, sig);
		//a signature representative must be less than the modulus
		if(sigNumber.compareTo(modulus) >= 0) {
			return false;
		}
		//decryption with publicExponent
		final BigInteger encodedNumber = RsaMath.modPow(sigNumber, modulus, publicExponent);
		final byte[] encodedBytes = ByteArrays.fromBigInteger(encodedNumber, outLen);
	
		//verifies encoded and raw-message's hash
		return verifyEncoded(encodedBytes);
	}

	/**
	 * encodeMessage finishes the digest, so each call signs the data fed since the previous sign
	 * or init; the output is padded to getSignatureLength bytes, which verify requires exactly.
	 */
	@Override
	public byte[] sign() {
		//encodes and hash the message
		byte[] encoded = encodeMessage();
		final BigInteger message = new BigInteger(1, encoded);
		
		//private key encryption
		final BigInteger signed = RsaMath.privateModPow(message, modulus, publicExponent, privateExponent, primeP, primeQ, crtCoefficient);
		return ByteArrays.fromBigInteger(signed, getSignatureLength());
	}

	// ----------------------------------------------
	// follows are some PKCS#1 v.2.1 procedure methods
	// ----------------------------------------------
	public final byte[] mgf1(final byte[] mgfSeed, final int maskLen) {
		// Hashes mgfSeed plus a 4-byte big-endian counter ceil(maskLen/hLen) times and truncates
		// to maskLen; example: maskLen 235 with a 20-byte hash needs 12 rounds, giving 240 bytes
		// cut to 235.
		final int hLen = digest.getDigestLength();
		final int numIters = (maskLen + hLen - 1) / hLen;
		byte[] t = new byte[0];
		for(int i = 0; i < numIters; i++) {
			final byte[] c = new byte[] {
				(byte)(i >>> 24), (byte)(i >>> 16), (byte)(i >>> 8), (byte)i,
			};
			final byte[] buf = ByteArrays.concat(mgfSeed, c);
			byte[] hash = digest.digest(buf);
			t = ByteArrays.concat(t, hash);
		}
		final byte[] retval = new byte[maskLen];
		System.arraycopy(t, 0, retval, 0, maskLen);
		return retval;
	}

	//verify that the given EM is a valid encoding of the given message M
	public final boolean verifyEncoded(final byte[] em) {
		final int emBits = modulus.bitLength(); //publickey modulus bits
		// Rounds bits minus one up to bytes: 2048 bits gives 256, 2049 gives 256.
		final int emLen = (emBits - 1 + 7) / 8; //EM octet length

		//get digestLen, sLen
		final int sLen = saltLength;
		final int hLen = digest.getDigestLength();
		// Example, 2048-bit modulus, SHA-1 and 20-byte salt: psLen = 256 - 20 - 20 - 2 = 214, so
		// DB is 214 zeros, 0x01 and 20 salt bytes, 235 in all; checkKeyLength keeps psLen from
		// going negative.
		final int psLen = emLen - hLen - sLen -2;
		
		// Taken before mgf1 and the final hash, which reuse digest; running them first would mix
		// their input into the message hash.
		final byte[] mHash = digest.digest();
		
		//if EM do not ends 0xBC, return false;
		//else if bit in emBits not equal 0, return false
		//else maskedDB = EM[0: emLen - hLen -1]
		if(em[emLen - 1] != (byte)0xbc) {
			return false;
		}

		final byte[] maskedDB = new byte[emLen - hLen -1];
		System.arraycopy(em, 0, maskedDB, 0, emLen - hLen - 1);
		
		//H = EM[emLen-hLen - emLen-1]
		final byte[] H = new byte[hLen];
		System.arraycopy(em, emLen - hLen -1, H, 0, hLen);
		
		//left bits should be 0 while a positive bitLeft exsits
		final int bitLeft = 8 * emLen - (emBits -1);
		if(bitLeft > 0 && (((maskedDB[0] & 0xff) >>> (8 - bitLeft)) != 0)) {	
			return false;
		}

		//dbMask = MGF(H, emLen-hLen-1) and 
		//DB = maskedDB ^ dbMask
		//needs to reset DB[0] according to bitLeft
		//first psLen octets in DB should be 0x00;
		//if DB[psLen] != 0x1, return false
		//salt = DB[psLen+1: emLen]
		final byte[] dbMask = mgf1(H, emLen - hLen -1);
		final byte[] DB = new byte[emLen - hLen -1];
		for(int i = 0; i < DB.length; i++) {
			DB[i] = (byte)(maskedDB[i] ^ dbMask[i]);
		}

		// encodeMessage zeroed these bits after masking, so unmasking brings back dbMask bits that
		// must be cleared before DB[0] is tested as part of PS.
		if(bitLeft > 0) {
			final byte mask = (byte)(0xff >>> bitLeft);
			DB[0] &= mask;
		}

		for(int i = 0; i < psLen; i++) {
			if(DB[i] != 0x00) {
				return false;
			}
		}

		if(DB[psLen] != (byte)0x1) {
			return false;
		}

		// With saltLength 0 the salt is empty and M' is just 8 zero bytes followed by mHash.
		final byte[] salt = new byte[sLen];
		if(sLen > 0) {
			System.arraycopy(DB, psLen + 1, salt, 0, sLen);
		}

		//M' = 0x"00" *bytes + message digest bits; salt = random bytes;
		//H' = Hash(M')
		//compare H and H'	
		//M' (8 octets fixed)
		final byte[] mx = new byte[8 + hLen + salt.length];
		System.arraycopy(mHash, 0, mx, 8, hLen);
		if(sLen > 0) {
			System.arraycopy(salt, 0, mx, 8 + hLen, salt.length);
		}

		final byte[] hash = digest.digest(mx);

		// H must equal Hash(M'); only the right message hash combined with the recovered salt
		// reproduces it.
		return Arrays.equals(H, hash);
	}
	
	//initialization length checks
	public final void checkKeyLength() throws InvalidKeyException {
		// Also discards any data already hashed, so each init starts a fresh message.
		digest.reset();
		// Requires ceil((bits-1)/8) >= sLen + hLen + 2 so psLen is never negative; with SHA-1 and
		// the default 20-byte salt that is 42 bytes, first reached at 330 bits.
		if(((modulus.bitLength() + 6) / 8) >= (saltLength + 1 + digest.getDigestLength() + 1)) {	
			return;
		}
			
		throw new InvalidKeyException("Signer's key modulus too short.");
	}
	
	//M' = 0x"00" *bytes + message digest + salt;
	//H = Hash(M')
	//DB = PS + '0x1' + salt, and PS = 0x"00" octets
	//dbMask = MGF(H, len)
	//maskedDB = DB ^ dbMask;
	//to O = maskedDB.bytes + H.bytes + 0xbc.bytes
	public final byte[] encodeMessage() {
		// Returns exactly emLen bytes: maskedDB, then H, then the 0xbc trailer.
		final int emBits = modulus.bitLength(); //publickey modulus bits
		final int emLen = (emBits - 1 + 7) / 8; //EM octet length
		
		//get digestLen, sLen
		final int sLen = saltLength;
		final int hLen = digest.getDigestLength();
		final int psLen = emLen - hLen - sLen -2;
		
		final byte[] mHash = digest.digest();
		//random salt when length of sLen > 0
		final byte[] salt = new byte[sLen];
		if(sLen > 0) {
			// The salt comes fresh from random on every call, so signing the same message twice
			// gives different signatures.
			random.nextBytes(salt);
		}
		
		//M' = 0x"00" *bytes + message digest bits; salt = random bytes;
		//H = Hash(M')
		//M' (8 octets fixed)
		final byte[] mx = new byte[8 + hLen + salt.length];
		System.arraycopy(mHash, 0, mx, 8, hLen);
		if(sLen > 0) {
			System.arraycopy(salt, 0, mx, 8 + hLen, salt.length);
		}

		final byte[] hash = digest.digest(mx);
		
		//DB = PS + '0x1' + salt, and PS = 0x"00" octets
		//dbMask = MGF(H, len)
		//maskedDB = DB ^ dbMask;
		final byte[] DB = new byte[emLen - hLen -1];
		// Bytes before psLen are already zero from allocation and form PS.
		DB[psLen] = 0x1;
		if(sLen > 0) {
			System.arraycopy(salt, 0, DB, psLen + 1, sLen);
		}
		
		final byte[] dbMask = mgf1(hash, DB.length);
		final byte[] maskedDB = new byte[DB.length];
		for(int i = 0; i < maskedDB.length; i++) {
			maskedDB[i] = (byte)(DB[i] ^ dbMask[i]);
		}

		//clear the leftmost bits
		final int bitLeft = 8*emLen - (emBits - 1);
		// Clearing the top bitLeft bits keeps EM, read as a number, below 2^(bits-1) and so below
		// the modulus.
		if(bitLeft > 0) {
			final byte mask = (byte)(0xff >>> bitLeft);
			maskedDB[0] &= mask;
		}
		
		final byte[] res = new byte[maskedDB.length + hash.length + 1];
		System.arraycopy(maskedDB, 0, res, 0, maskedDB.length);
		System.arraycopy(hash, 0, res, maskedDB.length, hash.length);
		
		//set last octet as 0xbc
		res[res.length - 1] = (byte)0xbc;
		
		return res;
	}

	// returns key length in bytes
	public final int getSignatureLength() {
		// Rounds bits up to bytes; sign pads to this length and verify demands it exactly.
		return (modulus.bitLength() + 7) / 8;
	}
}
