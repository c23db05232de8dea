/*
 * Converts a dotted OID string to DER content and back. The first two arcs share one number, 40
 * times the first plus the second, and every number is written in base 128 with the high bit set
 * on all but its last byte. BigInteger holds arcs of any size.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER; the value is the dotted string.
 */
public class ObjectID extends Asn1Object {

    public ObjectID(String name) {
        super(name);
    }

    public ObjectID(String name, String oid) {
        super(name);
        this.value = oid;
    }

    @Override
    public int getUniversalTag() {
        return 0x06;
    }

    @Override
    public byte[] encodeContent() {
        String[] arcs = ((String) value).split("\\.");
        if (arcs.length < 2) {
            throw new IllegalStateException(name + ": an OID needs two arcs at least");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeArc(bos, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(bos, new BigInteger(arcs[i]));
        }
        return bos.toByteArray();
    }

    public static void writeArc(ByteArrayOutputStream bos, BigInteger arc) {
        // The count is the number of 7-bit groups, rounded up, and at least one so that arc 0
        // still writes a byte; for example, 840 has 10 bits and gives 86 48.
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--) {
            int bits = arc.shiftRight(7 * i).intValue() & 0x7F;
            bos.write(i > 0 ? bits | 0x80 : bits);
        }
    }

    @Override
    public void decodeContent(int tag, byte[] buf, int offset, int length) {
        // The content must be non-empty and end on a byte with the high bit clear, so that the
        // last arc is complete.
        if (length == 0 || (buf[offset + length - 1] & 0x80) != 0) {
            throw new IllegalArgumentException(name + ": bad OBJECT IDENTIFIER");
        }
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i = offset; i < offset + length; i++) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(buf[i] & 0x7F));
            if ((buf[i] & 0x80) == 0) {
                if (first) {
                    // A first number N below 80 gives a first arc of N/40, and anything larger
                    // gives 2; for example, 42 becomes 1.2 and 100 becomes 2.20.
                    int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                    sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
                    first = false;
                } else {
                    sb.append('.').append(arc);
                }
                // The accumulator is cleared after each arc, so the next arc starts from zero.
                arc = BigInteger.ZERO;
            }
        }
        value = sb.toString();
    }
}
