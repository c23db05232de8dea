/*
 * Holds a list of elements of one type. Encoding concatenates each element's full encoding.
 * Decoding clears the list and builds one new element per element read, calling the template
 * class's one-String constructor with the template's name.
 */
package asn1;

import der.DerReader;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * SEQUENCE OF one type: decode makes each element afresh from the template's class.
 */
public class SequenceOf extends Asn1Object {

    public final Asn1Object template;
    public final Vector elements = new Vector();

    public SequenceOf(String name, Asn1Object template) {
        super(name);
        this.template = template;
        value = elements;
    }

    /**
     * The live Vector of elements.
     */
    public Vector getComponents() {
        return elements;
    }

    /**
     * An empty list is left out only where the component is optional or tagged.
     */
    @Override
    public boolean isPresent() {
        // A required untagged list is always written, even when empty, as 30 00.
        return !elements.isEmpty() || (!optional && tagging == 0);
    }

    @Override
    public int getUniversalTag() {
        return 0x30;
    }

    @Override
    public byte[] encodeContent() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (Object o : elements) {
            // Elements are written in list order, and nothing checks that they match the
            // template's type.
            bos.writeBytes(((Asn1Object) o).getEncoded());
        }
        return bos.toByteArray();
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        elements.clear();
        DerReader reader = new DerReader(buf, offset, length);
        while (reader.hasMore()) {
            Asn1Object element;
            try {
                // The template's class needs a public constructor taking a single String. The
                // template's optional and tagging settings are not carried over to the new
                // elements.
                element = template.getClass().getConstructor(String.class).newInstance(template.getName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name + ": cannot make an element", e);
            }
            element.decode(reader.read());
            elements.add(element);
        }
    }
}
