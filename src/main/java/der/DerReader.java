/*
 * Walks a byte range one DER element at a time. read parses each header with parseHeader, copies
 * the whole element and moves position past it, while peekTag shows the next tag without moving.
 * position only advances through read and never goes past end, since parseHeader rejects any
 * element that runs past end.
 */
package der;

import java.util.Arrays;

/**
 * Reads DER elements (tag, length, content) one after another from a byte range. Only
 * single-byte tags and definite lengths are accepted; a truncated element or a bad length
 * throws IllegalArgumentException.
 */
public class DerReader {

    public final byte[] data;
    public int position;
    public final int end;

    public DerReader(byte[] data) {
        this(data, 0, data.length);
    }

    public DerReader(byte[] data, int offset, int length) {
        // Rejects a negative offset or length, and a range that runs past the array.
        if (offset < 0 || length < 0 || offset + length > data.length) {
            throw new IllegalArgumentException("range outside the input");
        }
        this.data = data;
        this.position = offset;
        this.end = offset + length;
    }

    public boolean hasMore() {
        return position < end;
    }

    /**
     * The tag byte of the next element, without reading it.
     */
    public int peekTag() {
        if (!hasMore()) {
            throw new IllegalArgumentException("no more DER elements");
        }
        return data[position] & 0xFF;
    }

    /**
     * The next whole DER element, tag and length included.
     */
    public byte[] read() {
        int[] header = parseHeader(data, position, end);
        // header[1] is the content offset and header[2] is its length, so this is just past the
        // element's last byte.
        int elementEnd = header[1] + header[2];
        byte[] element = Arrays.copyOfRange(data, position, elementEnd);
        position = elementEnd;
        return element;
    }

    /**
     * Parses the header of the element at offset: returns its tag byte, the offset of its content
     * and the content length.
     */
    public static int[] parseHeader(byte[] buf, int offset, int end) {
        if (end - offset < 2) {
            throw new IllegalArgumentException("truncated DER element");
        }
        int tag = buf[offset] & 0xFF;
        // All five low bits set mark a high tag number that continues in further bytes.
        if ((tag & 0x1F) == 0x1F) {
            throw new IllegalArgumentException("multi-byte DER tags are not supported");
        }
        int first = buf[offset + 1] & 0xFF;
        int pos = offset + 2;
        long length;
        if (first < 0x80) {
            length = first;
        } else {
            // In the long form, the low seven bits count the length bytes, so 82 01 00 gives a
            // two-byte length of 256.
            int count = first & 0x7F;
            // A count of zero is the indefinite form; more than four bytes would not fit the int
            // that is returned.
            if (count == 0 || count > 4) {
                throw new IllegalArgumentException("bad DER length");
            }
            if (end - pos < count) {
                throw new IllegalArgumentException("truncated DER length");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (buf[pos++] & 0xFF);
            }
        }
        // The length is compared as a long before the cast, so a four-byte length above
        // Integer.MAX_VALUE is rejected rather than turned negative.
        if (length > end - pos) {
            throw new IllegalArgumentException("truncated DER element");
        }
        return new int[] { tag, pos, (int) length };
    }
}
