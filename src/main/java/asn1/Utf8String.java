/*
 * Reads any of five string tags into one Java String and always writes it back under the
 * UTF8String tag.
 */
package asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTF8String; decode also reads the other character-string types a name may carry
 * (PrintableString, T61String, IA5String, VisibleString).
 */
public class Utf8String extends Asn1Object {

    public Utf8String(String name) {
        super(name);
    }

    public String getString() {
        return (String) value;
    }

    @Override
    public int getUniversalTag() {
        return 0x0C;
    }

    @Override
    public boolean acceptsUniversalTag(int tag) {
        // 0x0C is UTF8String; the other four are the types the class comment lists.
        return tag == 0x0C || tag == 0x13 || tag == 0x14 || tag == 0x16 || tag == 0x1A;
    }

    @Override
    public byte[] encodeContent() {
        return ((String) value).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        // The tag is ignored, so every accepted type is read as UTF-8, and a later encode writes
        // tag 0x0C whatever tag was read.
        value = new String(buf, offset, length, StandardCharsets.UTF_8);
    }
}
