package platform;

import android.os.Build;

public final class SdkVersion {

    private SdkVersion() {
    }

    /** API 26 (Android O) and up. */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
