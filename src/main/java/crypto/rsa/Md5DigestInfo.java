/*
 * Supplies DigestAlgorithm, under the name MD5, with the fixed DER DigestInfo header that goes in
 * front of a 16-byte MD5 digest.
 */
package crypto.rsa;

/** Specifies the DigestInfo prefix for the MD5 DigestAlgorithm
 */

public class Md5DigestInfo extends DigestAlgorithm {

    /**
     * The inner sequence (2 + 12 bytes) and the octet string header plus digest (2 + 16 bytes) add
     * up to the outer length 0x20 = 32, so prefix and digest together are 34 bytes.
     */
    public static final byte[] digestInfoPrefix = new byte[]{
            (byte) 0x30, (byte) 0x20, // sequence of length 32
            (byte) 0x30, (byte) 0x0C, // sequence of length 12
            (byte) 0x06, (byte) 0x08, // object identifier of length 8
            (byte) 0x2A, (byte) 0x86, // OID = iso(1). member-body(2). us(840)
            (byte) 0x48, (byte) 0x86, // rsadsi(113549)
            (byte) 0xF7, (byte) 0x0D,
            (byte) 0x02, (byte) 0x05, // digestAlgorithm(2). md5(5)
            (byte) 0x05, (byte) 0x00, // NULL
            (byte) 0x04, (byte) 0x10  // octet string of length 16
            // 16 bytes of MD5 digest follow this
    };

    @Override
    public byte[] getDigestInfoPrefix() {
        // Every caller receives the same static array, so it must only be read.
        return digestInfoPrefix;
    }

    public Md5DigestInfo() {
        super("MD5");
    }

}
