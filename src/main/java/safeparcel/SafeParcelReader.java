/*
 * Decodes fields that each begin with an int header: the low 16 bits hold the field id, and the
 * high 16 bits hold the size, or 0xFFFF when a separate size int follows. A caller reads the
 * object header with validateObjectHeader, then loops reading headers and dispatching on
 * getFieldId to a typed reader or to skipUnknownField. It finishes by calling ensureAtEnd with the
 * returned end. Every reader consumes the size first, so it must run right after readHeader for
 * its field.
 */
package safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads the tagged-field parcel format of SafeParcelWriter.
 */
public abstract class SafeParcelReader {

    /** Reads an object header: returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        if (getFieldId(header) != SafeParcelWriter.OBJECT_HEADER) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        int end = start + size;
        // A negative size, or an end past the parcel's data, is rejected before any field is read.
        if (size < 0 || end > parcel.dataSize()) {
            throw new IllegalArgumentException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** A field header. */
    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int size(Parcel parcel, int header) {
        // In the short form, 0x00080003 is field 3 with 8 bytes. 0xFFFF in the top half means the
        // next int holds the size.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    /** Skips a field. */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = size(parcel, header);
        // Jumps ahead by the declared size without reading, which keeps the reader aligned past
        // fields it does not know.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** A String field. */
    public static String createString(Parcel parcel, int header) {
        int size = size(parcel, header);
        // A zero size means null, and the value is not read; createTypedList and createParcelable
        // follow the same rule.
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Moves to the declared end rather than to where readString stopped, so any padding inside
        // the field is skipped.
        parcel.setDataPosition(start + size);
        return value;
    }

    /** An int field. */
    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    /** A long field. */
    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static void checkSize(Parcel parcel, int header, int expected) {
        int size = size(parcel, header);
        // Fixed-width fields must declare exactly their width; an int field that claims 8 bytes
        // throws instead of being misread.
        if (size != expected) {
            throw new IllegalArgumentException("Expected size " + expected + " got " + size);
        }
    }

    /** A typed list of Parcelables, each made by the creator. */
    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        ArrayList<T> list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return list;
    }

    /** A Parcelable field, made by the creator. */
    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Checks that the object was read to its end. */
    public static void ensureAtEnd(Parcel parcel, int end) {
        // Throws both when bytes are left over and when reading went past end.
        if (parcel.dataPosition() != end) {
            throw new IllegalArgumentException("Overread allowed size end=" + end);
        }
    }
}
