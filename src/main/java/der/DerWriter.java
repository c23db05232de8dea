/*
 * Builds DER elements with short-form or long-form lengths and writes them to the wrapped stream;
 * encode can also be used on its own.
 */
package der;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Writes DER elements to an output stream.
 */
public class DerWriter extends FilterOutputStream {

    public DerWriter(OutputStream out) {
        super(out);
    }

    public void writeInteger(BigInteger value) throws IOException {
        // toByteArray gives the minimal two's-complement bytes that DER INTEGER content needs.
        write(encode(0x02, value.toByteArray()));
    }

    /**
     * One DER element: the tag byte, the definite length and the content.
     */
    public static byte[] encode(int tag, byte[] content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(content.length + 6);
        bos.write(tag);
        int length = content.length;
        if (length < 0x80) {
            bos.write(length);
        } else {
            // This is the number of bytes the length needs: 300 has 9 significant bits, so (9 + 7)
            // / 8 = 2 and the header is 82 01 2C.
            int count = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            bos.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                bos.write(length >>> (8 * i));
            }
        }
        bos.write(content, 0, length);
        return bos.toByteArray();
    }
}
