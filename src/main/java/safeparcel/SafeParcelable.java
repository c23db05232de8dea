/*
 * Reports no special contents, such as file descriptors, for every subclass.
 */
package safeparcel;

import android.os.Parcelable;

/**
 * A Parcelable written in the tagged-field format of SafeParcelWriter.
 */
public abstract class SafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
