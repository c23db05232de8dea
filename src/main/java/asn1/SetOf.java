/*
 * A SequenceOf under tag 0x31. Elements are encoded in list order, without sorting.
 */
package asn1;

/**
 * SET OF one type, kept in the order given.
 */
public class SetOf extends SequenceOf {

    public SetOf(String name, Asn1Object template) {
        super(name, template);
    }

    @Override
    public int getUniversalTag() {
        return 0x31;
    }
}
