/*
 * NULL has no value, so isPresent always returns true and the element is written even though value
 * stays null. Decoding accepts only empty content.
 */
package asn1;

/**
 * NULL; it has no value and is always encoded.
 */
public class Null extends Asn1Object {

    public Null(String name) {
        super(name);
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public int getUniversalTag() {
        return 0x05;
    }

    @Override
    public byte[] encodeContent() {
        return new byte[0];
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        if (length != 0) {
            throw new IllegalArgumentException(name + ": NULL must be empty");
        }
    }
}
