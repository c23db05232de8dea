/*
 * Stand-in for the support library's notification builder accessor (served only as an AAR, and
 * under this obfuscated name in no release): it wraps a platform Notification.Builder.
 */
package w0;

import android.app.Notification;

public class l_2 {

    public final Notification.Builder builder;

    public l_2(Notification.Builder builder) {
        this.builder = builder;
    }

    public Notification.Builder a() {
        return builder;
    }
}
