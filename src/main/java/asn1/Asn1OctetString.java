/*
 * Keeps OCTET STRING content as a byte array. Decoding copies the content range, while encoding
 * returns the stored array itself without copying it.
 */
package asn1;

import java.util.Arrays;

/**
 * OCTET STRING; the value is its bytes.
 */
public class Asn1OctetString extends Asn1Object {

    public Asn1OctetString(String name) {
        super(name);
    }

    public Asn1OctetString(String name, byte[] value) {
        super(name);
        this.value = value;
    }

    @Override
    public int getUniversalTag() {
        return 0x04;
    }

    @Override
    public byte[] encodeContent() {
        return (byte[]) value;
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        value = Arrays.copyOfRange(buf, offset, offset + length);
    }
}
