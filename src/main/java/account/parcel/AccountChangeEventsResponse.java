/*
 * Holds a version and a non-null list of events, and writes them as safe-parcel fields 1 and 2,
 * the ids AccountChangeEventsResponseCreator reads back.
 */
package account.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;

import safeparcel.SafeParcelable;
import safeparcel.SafeParcelWriter;

import java.util.List;

public class AccountChangeEventsResponse extends SafeParcelable {

	public static final Parcelable.Creator<AccountChangeEventsResponse> CREATOR = new AccountChangeEventsResponseCreator();

	public final int version;
	/**
	 * The events list.
	 */
	public final List events;

	/**
	 * Creator constructor
	 */
	public AccountChangeEventsResponse(int version, List eventList ) {
		this.version = version;		
		// A parcel without field 2 arrives here as null from the creator, and this check rejects
		// it with a NullPointerException.
		this.events = Preconditions.checkNotNull(eventList);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		int header = SafeParcelWriter.beginObjectHeader(dest);
		SafeParcelWriter.writeInt(dest, 1, version);
		SafeParcelWriter.writeTypedList(dest, 2, this.events, false);
		SafeParcelWriter.finishObjectHeader(dest, header);
	}
}
