/*
 * Holds one account change as six final fields and writes them into a Parcel as a safe-parcel
 * object, each under its own field id. CREATOR, an AccountChangeEventCreator, rebuilds instances
 * from a Parcel.
 */
package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelable;
import safeparcel.SafeParcelWriter;

/**
 * A change to an account; the fields in AccountChangeEventCreator's order.
 */
public class AccountChangeEvent extends SafeParcelable {

	public static final Parcelable.Creator<AccountChangeEvent> CREATOR = new AccountChangeEventCreator();

	public final int version;
	public final long eventId;
	public final String accountName;
	public final int eventType;
	public final int eventIndex;
	public final String eventData;

	/** Creator constructor */
	public AccountChangeEvent(int version, long eventId, String accountName, int eventType, int eventIndex, String eventData) {
		this.version = version;
		this.eventId = eventId;
		this.accountName = accountName;
		this.eventType = eventType;
		this.eventIndex = eventIndex;
		this.eventData = eventData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field ids 1 to 6 must match AccountChangeEventCreator.
		int header = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, version);
		SafeParcelWriter.writeLong(dest, 2, eventId);
		SafeParcelWriter.writeString(dest, 3, accountName, false);
		SafeParcelWriter.writeInt(dest, 4, eventType);
		SafeParcelWriter.writeInt(dest, 5, eventIndex);
		SafeParcelWriter.writeString(dest, 6, eventData, false);
		// finishObjectHeader takes the value that beginObjectHeader returned, so every field write
		// has to come between the two calls, and a new field needs an id unused by the other six.
		SafeParcelWriter.finishObjectHeader(dest, header);
	}
}
