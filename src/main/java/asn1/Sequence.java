/*
 * Encodes its components in order, skipping absent optional or tagged ones and failing on an
 * absent required one. It decodes by walking the same component list against the elements read,
 * matching each by tag. Components are decoded in place, so after decode a subclass reads its
 * fields from the same objects it added.
 */
package asn1;

import der.DerReader;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * SEQUENCE of named components. Subclasses add their fields as components and add them again
 * before each encoding, after getValue(): from there each addComponent replaces the component at
 * its position, so fields swapped by setters are the ones encoded. decode fills the component
 * objects themselves, skipping absent optional or tagged ones.
 */
public class Sequence extends Asn1Object {

    public final Vector components = new Vector();
    /**
     * Index for the next addComponent; getValue sets it back to 0.
     */
    public int addPosition;

    public Sequence(String name) {
        super(name);
        value = components;
    }

    public void addComponent(Asn1Object component) {
        // Replacing at the position keeps the list length fixed, so re-adding the same fields
        // before each encoding never grows it.
        if (addPosition < components.size()) {
            components.set(addPosition, component);
        } else {
            components.add(component);
        }
        addPosition++;
    }

    /**
     * The components; the next addComponent starts again at the first position.
     */
    @Override
    public Object getValue() {
        addPosition = 0;
        return components;
    }

    /**
     * An optional or tagged sequence none of whose components has a value is left out.
     */
    @Override
    public boolean isPresent() {
        // A required untagged sequence is always written, even when none of its components is
        // present.
        if (!optional && tagging == 0) {
            return true;
        }
        for (Object o : components) {
            if (((Asn1Object) o).isPresent()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getUniversalTag() {
        return 0x30;
    }

    @Override
    public byte[] encodeContent() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (Object o : components) {
            Asn1Object c = (Asn1Object) o;
            if (!c.isPresent()) {
                // Tagged components count as optional here as well.
                if (c.optional || c.tagging != 0) {
                    continue;
                }
                throw new IllegalStateException(name + ": component " + c.getName() + " has no value");
            }
            bos.writeBytes(c.getEncoded());
        }
        return bos.toByteArray();
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        DerReader reader = new DerReader(buf, offset, length);
        for (Object o : components) {
            Asn1Object c = (Asn1Object) o;
            // An element is consumed only when its tag matches. A non-matching optional or tagged
            // component is skipped, and the same element is tried against the next component.
            if (reader.hasMore() && c.matchesTag(reader.peekTag())) {
                c.decode(reader.read());
            } else if (!c.optional && c.tagging == 0) {
                throw new IllegalArgumentException(name + ": component " + c.getName() + " missing");
            }
        }
        // Elements left over after the last component are refused, including ones that would have
        // matched a component already passed.
        if (reader.hasMore()) {
            throw new IllegalArgumentException(name + ": unexpected element after the components");
        }
    }
}
