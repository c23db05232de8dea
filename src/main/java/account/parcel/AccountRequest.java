/*
 * Carries a version, event type, account name and Account, and writes them as safe-parcel fields 1
 * to 4, matching the ids AccountRequestCreator reads.
 */
package account.parcel;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import safeparcel.SafeParcelable;
import safeparcel.SafeParcelWriter;

public class AccountRequest extends SafeParcelable  {

	public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();
	/**
	 * The version of this parcelable object.
	 */
	public final int version;
	public int eventType;
	public String accountName;
	/**
	 * Account; built from the account name when not given.
	 */
	public Account account;

	/** Creator constructor */
	public AccountRequest(int version, int eventType, String accountName, Account account) {
		this.version = version;
		this.eventType = eventType;
		this.accountName = accountName;		
		// Example: name "user" with no Account gives new Account("user", "com.google"). An
		// explicit Account is kept even if its name differs. A null or empty name with no Account
		// leaves account null.
		if (account == null && !TextUtils.isEmpty(accountName)) {
			this.account = new Account(accountName, "com.google");
		} else {
			this.account = account;
		}
	}

	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int start = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, version);
		SafeParcelWriter.writeInt(dest, 2, eventType);
		SafeParcelWriter.writeString(dest, 3, accountName, false);
		SafeParcelWriter.writeParcelable(dest, 4, account, flags, false);
		SafeParcelWriter.finishObjectHeader(dest, start);
	}
}
