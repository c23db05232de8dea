/*
 * Splits BIT STRING content into the leading unused-bits count, kept in unusedBits, and the
 * remaining bytes, held as the value.
 */
package asn1;

import java.util.Arrays;

/**
 * BIT STRING; the value is the bytes without the unused-bits octet, whose count is kept apart.
 */
public class BitString extends Asn1Object {

    public int unusedBits;

    public BitString(String name) {
        super(name);
    }

    public BitString(String name, byte[] value) {
        super(name);
        this.value = value;
    }

    @Override
    public int getUniversalTag() {
        return 0x03;
    }

    @Override
    public byte[] encodeContent() {
        // The count goes back in front. unusedBits starts at 0, so a value set through the
        // constructor encodes as whole bytes.
        byte[] bits = (byte[]) value;
        byte[] content = new byte[bits.length + 1];
        content[0] = (byte) unusedBits;
        System.arraycopy(bits, 0, content, 1, bits.length);
        return content;
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        if (length == 0) {
            throw new IllegalArgumentException(name + ": empty BIT STRING");
        }
        unusedBits = buf[offset] & 0xFF;
        // The count must be 0 to 7, and a nonzero count needs at least one data byte; for example,
        // content 03 alone is refused, while 00 alone gives an empty string.
        if (unusedBits > 7 || (unusedBits > 0 && length == 1)) {
            throw new IllegalArgumentException(name + ": bad unused-bits count");
        }
        value = Arrays.copyOfRange(buf, offset + 1, offset + length);
    }
}
