/*
 * Reads an AccountChangeEventsResponse back from a parcel. Field 1 is the version and field 2 is a
 * typed list whose elements are built by AccountChangeEvent.CREATOR, so each element goes through
 * AccountChangeEventCreator. Other ids are skipped until the data position reaches the end given
 * by the object header.
 */
package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import java.util.List;

/** Creator for {@link AccountChangeEventsResponse} */

public final class AccountChangeEventsResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when field 2 is missing, which the response constructor then rejects.
        List<AccountChangeEvent> events = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 2: {
                    events = SafeParcelReader.createTypedList(parcel, header, AccountChangeEvent.CREATOR);
                    continue;
                }
                case 1: {
                    // Case 1 is last and simply falls out of the switch, which also resumes the
                    // loop.
                    version = SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountChangeEventsResponse(version, events);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new AccountChangeEventsResponse[n];
    }
}
