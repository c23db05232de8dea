/*
 * Reports whether the device runs API level 26 or higher, read from Build.VERSION.SDK_INT.
 */
package platform;

import android.os.Build;

public abstract class SdkVersion {

    /** API 26 (Android O) and up. */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
