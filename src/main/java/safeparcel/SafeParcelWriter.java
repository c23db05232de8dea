/*
 * Writes objects into an Android Parcel as tagged fields. Ints and longs get one header int that
 * holds their size. Strings, lists, Parcelables and the object itself use beginField and endField,
 * which reserve a size int and patch it once the content is written. Each begin must be closed by
 * an end given the position it returned, innermost first.
 */
package safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes the tagged-field parcel format: an object header with its total size, then per field a
 * header int with the id in its low 16 bits and the size in its high 16 bits (0xFFFF there and
 * the size in the next int for large fields).
 */
public abstract class SafeParcelWriter {

    /** The id of an object header. */
    public static final int OBJECT_HEADER = 0x4F45;


    /** Begins a large field (or the object): returns where its content starts. */
    public static int beginField(Parcel dest, int id) {
        // The all-ones high half marks a field whose size follows in the next int, so id 5 gives
        // 0xFFFF0005; the 0 after it is a placeholder for endField.
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    /** Writes the size of the field begun at start. */
    public static void endField(Parcel dest, int start) {
        int end = dest.dataPosition();
        // If start is 8 and the content ends at 20, the int 12 lands at 4, which is the
        // placeholder, and the cursor returns to 20 so later writes append.
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    /** Begins an object. */
    public static int beginObjectHeader(Parcel dest) {
        return beginField(dest, OBJECT_HEADER);
    }

    /** Finishes the object begun at start. */
    public static void finishObjectHeader(Parcel dest, int start) {
        endField(dest, start);
    }

    /** An int field. */
    public static void writeInt(Parcel dest, int id, int value) {
        // Shift binds tighter than OR, so id 1 gives 0x00040001, which is size 4 for the int that
        // follows.
        dest.writeInt(4 << 16 | id);
        dest.writeInt(value);
    }

    /** A long field. */
    public static void writeLong(Parcel dest, int id, long value) {
        dest.writeInt(8 << 16 | id);
        dest.writeLong(value);
    }

    /** A String field; a null value is written empty when allowed, else left out. */
    public static void writeString(Parcel dest, int id, String value, boolean writeNull) {
        if (value == null) {
            writeNull(dest, id, writeNull);
            return;
        }
        int start = beginField(dest, id);
        dest.writeString(value);
        endField(dest, start);
    }

    /** A typed list of Parcelables. */
    public static void writeTypedList(Parcel dest, int id, List<? extends Parcelable> value, boolean writeNull) {
        if (value == null) {
            writeNull(dest, id, writeNull);
            return;
        }
        int start = beginField(dest, id);
        dest.writeTypedList(value);
        endField(dest, start);
    }

    /** A Parcelable field. */
    public static void writeParcelable(Parcel dest, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNull(dest, id, writeNull);
            return;
        }
        int start = beginField(dest, id);
        value.writeToParcel(dest, flags);
        endField(dest, start);
    }

    /**
     * The bare id has a zero high half, so it reads as a present field of size 0; without
     * writeNull the field is simply absent.
     */
    public static void writeNull(Parcel dest, int id, boolean writeNull) {
        if (writeNull) {
            dest.writeInt(id);
        }
    }
}
