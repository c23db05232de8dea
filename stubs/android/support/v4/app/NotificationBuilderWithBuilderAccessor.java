/*
 * Stand-in for the support library's notification builder accessor (served only as an AAR): it
 * hands out the platform Notification.Builder that it wraps.
 */
package android.support.v4.app;

import android.app.Notification;

public interface NotificationBuilderWithBuilderAccessor {

    Notification.Builder getBuilder();
}
