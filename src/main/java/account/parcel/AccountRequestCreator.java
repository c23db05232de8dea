package account.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.SafeParcelReader;

 /** Creator for {@link AccountRequest} */
public final class AccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.N(parcel);
        Object account = null;
        int version = 0;
        Object accountName = null;
        int eventType = 0;
        // Field ids mirror AccountRequest.writeToParcel; absent fields stay 0 or null.
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.E(parcel);
            switch (SafeParcelReader.w(header)) {
                // break exits only the switch; the loop goes on reading.
                default: {
                    SafeParcelReader.M(parcel, header);
                    break;
                }
                // A null account here is later rebuilt from accountName by the AccountRequest
                // constructor when the name is non-empty.
                case 4: {
                    account = SafeParcelReader.p(parcel, header, Account.CREATOR);
                    continue;
                }
                case 3: {
                    accountName = SafeParcelReader.q(parcel, header);
                    continue;
                }
                case 2: {
                    eventType = SafeParcelReader.G(parcel, header);
                    continue;
                }
                // No continue needed: this is the last case in the switch.
                case 1: {
                    version = SafeParcelReader.G(parcel, header);
                }
            }
        }
        SafeParcelReader.v(parcel, end);
        final AccountRequest anAccountRequest = new AccountRequest(version, eventType, (String) accountName, (Account) account);
        return anAccountRequest;
    }

    @Override
    public final Object[] newArray(final int n) {
    	final AccountRequest[] array = new AccountRequest[n];
        return array;
    }
}
