package asn1;

import java.util.Arrays;

/**
 * BIT STRING of whole bytes; the value is the bytes without the unused-bits octet.
 */
public class BitString extends Asn1Object {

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
        byte[] bits = (byte[]) value;
        byte[] content = new byte[bits.length + 1];
        System.arraycopy(bits, 0, content, 1, bits.length);
        return content;
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        if (length == 0) {
            throw new IllegalArgumentException(name + ": empty BIT STRING");
        }
        value = Arrays.copyOfRange(buf, offset + 1, offset + length);
    }
}
