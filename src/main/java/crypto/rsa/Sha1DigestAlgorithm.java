package crypto.rsa;

public class Sha1DigestAlgorithm extends DigestAlgorithm {

    /**
     * DER header placed before a 20-byte SHA-1 digest; outer length 0x21 (33) counts the 13 header
     * bytes after it plus the 20 digest bytes.
     */
    public static final byte[] digestInfoPrefix = new byte[] {
        0x30,       // TAG SEQUENCE
        0x21,       // Length
        0x30,       // TAG SEQUENCE
        0x09,       // Length
        0x06,       // TAG OBJECT IDENTIFIER
        0x05,       // Length
        0x2b,       // 1.3
        0x0e,       // 1.3.14
        0x03,       // 1.3.14.3
        0x02,       // 1.3.14.3.2
        0x1a,       // 1.3.14.3.2.26 - id-sha1
        0x05,       // TAG NULL
        0x00,       // No Value
        0x04,       // TAG OCTET STRING
        0x14        // Length 
    };

    public Sha1DigestAlgorithm() {
        super("SHA-1");
    }

    @Override
    public byte[] getDigestInfoPrefix() {
        return digestInfoPrefix;
    }

}
