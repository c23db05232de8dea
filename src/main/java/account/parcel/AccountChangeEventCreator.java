/*
 * Rebuilds an AccountChangeEvent from a parcel in the safe-parcel layout. The object header gives
 * the end offset. Each field header is then read and dispatched on its numeric id until the data
 * position reaches that end. Ids 1 to 6 map to version, event id, account name, event type, event
 * index and event data. Any other id is skipped, so extra fields from a newer writer do not stop
 * the read.
 */
package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.SafeParcelReader;

/** Creator for {@link AccountChangeEvent} */
public final class AccountChangeEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: zero for the numbers and null for the
        // two strings.
        int version = 0;
        long eventId = 0L;
        int eventType = 0;
        int eventIndex = 0;
        String accountName = null;
        String eventData = null;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                // Unknown ids are skipped using their header rather than rejected; break and
                // continue both resume the while loop here.
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 6: {
                    eventData = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 5: {
                    eventIndex = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 4: {
                    eventType = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 3: {
                    accountName = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 2: {
                    eventId = SafeParcelReader.readLong(parcel, header);
                    continue;
                }
                case 1: {
                    version = SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field-id order 1 to 6, so a new field needs both a case above and a
        // constructor argument in the matching position.
        return new AccountChangeEvent(version, eventId, accountName, eventType, eventIndex, eventData);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new AccountChangeEvent[n];
    }
}
