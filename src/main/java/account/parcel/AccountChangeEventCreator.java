package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.SafeParcelReader;

/** Creator for {@link AccountChangeEvent} */
public final class AccountChangeEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.N(parcel);
        int version = 0;
        long eventId = 0L;
        int eventType = 0;
        int eventIndex = 0;
        Object accountName = null;
        Object eventData = null;
        // Reads tagged fields until the payload end, in any order; a field absent from the parcel
        // keeps its default of 0, 0L or null.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.E(parcel);
            switch (SafeParcelReader.w(header)) {
                // break leaves only the switch, so reading continues with the next field.
                default: {
                    SafeParcelReader.M(parcel, header);
                    break;
                }
                case 6: {
                    eventData = SafeParcelReader.q(parcel, header);
                    continue;
                }
                case 5: {
                    eventIndex = SafeParcelReader.G(parcel, header);
                    continue;
                }
                case 4: {
                    eventType = SafeParcelReader.G(parcel, header);
                    continue;
                }
                case 3: {
                    accountName = SafeParcelReader.q(parcel, header);
                    continue;
                }
                case 2: {
                    eventId = SafeParcelReader.I(parcel, header);
                    continue;
                }
                // Last case, so leaving out continue still falls through to the end of the switch.
                case 1: {
                    version = SafeParcelReader.G(parcel, header);
                }
            }
        }
        SafeParcelReader.v(parcel, end);
        // The String casts also accept null when field 3 or 6 is absent.
        final AccountChangeEvent event = new AccountChangeEvent(version, eventId, (String) accountName, eventType, eventIndex, (String) eventData);
        return event;
    }

    @Override
    public final Object[] newArray(final int n) {
    	final AccountChangeEvent[] array = new AccountChangeEvent[n];
        return array;
    }
}
