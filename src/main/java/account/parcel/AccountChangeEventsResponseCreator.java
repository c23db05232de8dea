package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

import java.util.List;

/** Creator for {@link AccountChangeEventsResponse} */

public final class AccountChangeEventsResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.N(parcel);
        Object events = null;
        int version = 0;
        // Loops until the end offset; ids 1 and 2 match AccountChangeEventsResponse.writeToParcel.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.E(parcel);
            switch (SafeParcelReader.w(header)) {
                default: {
                    SafeParcelReader.M(parcel, header);
                    break;
                }
                // Each list element is created through AccountChangeEvent.CREATOR.
                case 2: {
                    events = SafeParcelReader.u(parcel, header, AccountChangeEvent.CREATOR);
                    continue;
                }
                case 1: {
                    version = SafeParcelReader.G(parcel, header);
                }
            }
        }
        SafeParcelReader.v(parcel, end);
        // events stays null if field 2 is absent and is passed on as null.
        final AccountChangeEventsResponse accountChangeEventsResponse = new AccountChangeEventsResponse(version, (List) events);
        return accountChangeEventsResponse;
    }

    @Override
    public final Object[] newArray(final int n) {
    	final AccountChangeEventsResponse[] array = new AccountChangeEventsResponse[n];
        return array;
    }
}
