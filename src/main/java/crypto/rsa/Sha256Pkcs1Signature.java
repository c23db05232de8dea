/*
 * Pairs the SHA-256 digest name with the fixed byte prefix that getDigestInfoPrefix returns; every
 * call hands out the same static array.
 */
package crypto.rsa;

public class Sha256Pkcs1Signature extends DigestAlgorithm {
	public static final byte[] digestInfoPrefix = new byte[] {
		0x30, 0x31, 0x30, 0x00D, 0x06, 0x09,
		0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
		0x02, 0x01, 0x05, 0x00, 0x04, 0x20
	};

	public Sha256Pkcs1Signature() {
		super("SHA-256");
	}
	
	@Override
	public byte[] getDigestInfoPrefix() {
		return digestInfoPrefix;
	}
}
