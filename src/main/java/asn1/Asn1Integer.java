/*
 * Maps INTEGER to BigInteger using two's-complement content bytes in both directions, so negative
 * values round-trip.
 */
package asn1;

import java.math.BigInteger;

/**
 * INTEGER; the value is a BigInteger, null when absent.
 */
public class Asn1Integer extends Asn1Object {

    public Asn1Integer(String name) {
        super(name);
    }

    /**
     * Takes a BigInteger or a decimal String.
     */
    public Asn1Integer(String name, Object value) {
        super(name);
        setValue(value);
    }

    @Override
    public void setValue(Object value) {
        // A String is parsed as decimal. Any other object, null included, is stored as given, so a
        // value of the wrong type fails only at encoding, with a ClassCastException.
        this.value = value instanceof String ? new BigInteger((String) value) : value;
    }

    @Override
    public int getUniversalTag() {
        return 0x02;
    }

    @Override
    public byte[] encodeContent() {
        // toByteArray gives the minimal two's-complement form; for example, 128 becomes 00 80, so
        // it is not read back as negative.
        return ((BigInteger) value).toByteArray();
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        // Refused here so that the error names the component.
        if (length == 0) {
            throw new IllegalArgumentException(name + ": empty INTEGER");
        }
        byte[] content = new byte[length];
        System.arraycopy(buf, offset, content, 0, length);
        value = new BigInteger(content);
    }
}
