/*
 * Maps BOOLEAN to java.lang.Boolean, which is written fully qualified because this class has the
 * same name.
 */
package asn1;

/**
 * BOOLEAN; the value is a java.lang.Boolean.
 */
public class Boolean extends Asn1Object {

    public Boolean(String name) {
        super(name);
    }

    @Override
    public int getUniversalTag() {
        return 0x01;
    }

    @Override
    public byte[] encodeContent() {
        // True is written as 0xFF, but decoding takes any nonzero byte as true.
        return new byte[] { (byte) (((java.lang.Boolean) value) ? 0xFF : 0x00) };
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        if (length != 1) {
            throw new IllegalArgumentException(name + ": BOOLEAN must be one octet");
        }
        value = buf[offset] != 0;
    }
}
