/*
 * Reads an AccountRequest from a safe-parcel stream, dispatching field ids 1 to 4 to version,
 * event type, account name and Account. Any other id is skipped until the end offset from the
 * object header is reached. The Account in field 4 is built by the platform Account.CREATOR.
 */
package account.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import safeparcel.SafeParcelReader;

 /** Creator for {@link AccountRequest} */
public final class AccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        // If field 4 is absent this stays null, and the AccountRequest constructor derives an
        // Account from the name when the name is not empty.
        Account account = null;
        int version = 0;
        String accountName = null;
        // Missing numeric fields read as zero and a missing name as null.
        int eventType = 0;
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 4: {
                    account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    continue;
                }
                case 3: {
                    accountName = SafeParcelReader.createString(parcel, header);
                    continue;
                }
                case 2: {
                    eventType = SafeParcelReader.readInt(parcel, header);
                    continue;
                }
                case 1: {
                    version = SafeParcelReader.readInt(parcel, header);
                }
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountRequest(version, eventType, accountName, account);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new AccountRequest[n];
    }
}
