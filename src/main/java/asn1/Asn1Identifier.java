/*
 * Stands for an element of any type. It matches every tag and keeps the element's full encoding,
 * so getEncoded returns the stored bytes exactly as read or set.
 */
package asn1;

import java.util.Arrays;

/**
 * ANY: the value is the whole element as bytes, written out as given.
 */
public class Asn1Identifier extends Asn1Object {

    public Asn1Identifier(String name) {
        super(name);
    }

    @Override
    public int getUniversalTag() {
        // -1 matches no real tag byte, which is why acceptsUniversalTag is overridden to accept
        // every tag instead.
        return -1;
    }

    @Override
    public boolean acceptsUniversalTag(int tag) {
        return true;
    }

    @Override
    public byte[] getEncoded() {
        return (byte[]) value;
    }

    @Override
    public byte[] encodeContent() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void decode(byte[] element) {
        // Reading one element and then finding more rejects input that holds anything beyond a
        // single whole element.
        der.DerReader reader = new der.DerReader(element);
        reader.read();
        if (reader.hasMore()) {
            throw new IllegalArgumentException(name + ": trailing bytes after the element");
        }
        value = element.clone();
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        // Sequence calls decode, not this method. When called directly, it stores only the content
        // without tag and length, unlike decode.
        value = Arrays.copyOfRange(buf, offset, offset + length);
    }
}
