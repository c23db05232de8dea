/*
 * Holds the tag logic shared by every DER type. Subclasses give their universal tag and encode or
 * decode only the content octets. This class adds the header, swaps in a context-specific tag for
 * implicit tagging, or wraps the element in one for explicit tagging. decode checks the outer tag
 * against the same rules before handing the content to decodeContent. The optional, tagging, tag
 * class and tag number setters must be called before encoding or decoding, since both read those
 * fields.
 */
package asn1;

import der.DerReader;
import der.DerWriter;

/**
 * Base of the DER object model. A component has a name, a value, and may be optional or
 * context-tagged: tagging 1 is implicit (the tag replaces the universal one), 2 explicit (the
 * element is wrapped in the tag).
 */
public abstract class Asn1Object {

    public static final int IMPLICIT = 1;
    public static final int EXPLICIT = 2;

    public String name;
    public Object value;
    public boolean optional;
    public int tagging;
    /**
     * Only the top two bits of tagClass, masked by 0xC0, go into the context tag.
     */
    public byte tagClass;
    public int tagNumber;

    public Asn1Object(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setTagging(int tagging) {
        this.tagging = tagging;
    }

    public void setTagClass(byte tagClass) {
        this.tagClass = tagClass;
    }

    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    /**
     * The universal tag byte of this type, constructed bit included.
     */
    public abstract int getUniversalTag();

    public abstract byte[] encodeContent();

    /**
     * Fills this object from the content of an element whose (universal) tag was tag.
     */
    public abstract void decodeContent(int tag, byte[] buf, int offset, int length);

    /**
     * Whether a value is there to encode; an absent optional or tagged component is left out.
     */
    public boolean isPresent() {
        return value != null;
    }

    public boolean acceptsUniversalTag(int tag) {
        return tag == getUniversalTag();
    }

    public int contextTag(boolean constructed) {
        // Example: tagClass 0x80 and tagNumber 1 give 0x81 when primitive and 0xA1 when
        // constructed. tagNumber is ORed in directly, so it must fit the low five bits.
        return (tagClass & 0xC0) | (constructed ? 0x20 : 0) | tagNumber;
    }

    /**
     * Whether an element with this tag byte is this component.
     */
    public boolean matchesTag(int tag) {
        if (tagging == 0) {
            return acceptsUniversalTag(tag);
        }
        // The constructed bit is masked off, so a tagged element matches whether it is encoded
        // primitive or constructed.
        return (tag & ~0x20) == contextTag(false);
    }

    public byte[] getEncoded() {
        int universal = getUniversalTag();
        // Implicit tagging keeps the constructed bit of the universal tag; for example, with
        // tagClass 0x80 a SEQUENCE (0x30) gets 0xA0 plus the number, while an INTEGER stays
        // primitive.
        int tag = tagging == IMPLICIT ? contextTag((universal & 0x20) != 0) : universal;
        byte[] element = DerWriter.encode(tag, encodeContent());
        if (tagging == EXPLICIT) {
            // Explicit tagging wraps the universally tagged element, and the outer tag is always
            // constructed.
            element = DerWriter.encode(contextTag(true), element);
        }
        return element;
    }

    /**
     * Decodes one whole element, tag and length included.
     */
    public void decode(byte[] element) {
        int[] header = DerReader.parseHeader(element, 0, element.length);
        // header holds the tag, the content offset and the content length; offset plus length must
        // reach exactly the end of the array.
        if (header[1] + header[2] != element.length) {
            throw new IllegalArgumentException(name + ": trailing bytes after the element");
        }
        int tag = header[0];
        if (tagging == EXPLICIT) {
            if (tag != contextTag(true)) {
                throw new IllegalArgumentException(name + ": unexpected tag " + tag);
            }
            // The inner element is parsed within the outer content, and its tag is the one checked
            // below.
            header = DerReader.parseHeader(element, header[1], header[1] + header[2]);
            tag = header[0];
        } else if (tagging == IMPLICIT) {
            if ((tag & ~0x20) != contextTag(false)) {
                throw new IllegalArgumentException(name + ": unexpected tag " + tag);
            }
            // Implicit content carries no universal tag, so the type's own tag is taken in its
            // place.
            tag = getUniversalTag();
        }
        if (!acceptsUniversalTag(tag)) {
            throw new IllegalArgumentException(name + ": unexpected tag " + tag);
        }
        decodeContent(tag, element, header[1], header[2]);
    }
}
