/*
 * Holds an ASN.1 time as its ASCII text and remembers which of the two time tags it was read with,
 * so encoding writes the same tag back.
 */
package asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTCTime or GeneralizedTime; the value is the time text as written, and the tag is kept.
 */
public class Time extends Asn1Object {

    public static final int UTC_TIME = 0x17;
    public static final int GENERALIZED_TIME = 0x18;

    /**
     * UTCTime until decodeContent records the tag actually read; getUniversalTag then reports that
     * tag.
     */
    public int timeTag = UTC_TIME;

    public Time(String name) {
        super(name);
    }

    @Override
    public int getUniversalTag() {
        return timeTag;
    }

    @Override
    public boolean acceptsUniversalTag(int tag) {
        return tag == UTC_TIME || tag == GENERALIZED_TIME;
    }

    @Override
    public byte[] encodeContent() {
        // value must already be a String, set by the caller or by decoding; the text is written
        // out without checking its format.
        return ((String) value).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        timeTag = tag;
        value = new String(buf, offset, length, StandardCharsets.US_ASCII);
    }
}
