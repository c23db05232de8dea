/*
 * Stand-in for the support library's NotificationCompat (served only as an AAR): just its
 * abstract Style.
 */
package android.support.v4.app;

import android.widget.RemoteViews;

public class NotificationCompat {

    /**
     * All three are abstract here, while the support library's Style gives them empty or null
     * defaults.
     */
    public abstract static class Style {

        /** Applies the style to the wrapped builder. */
        public abstract void apply(NotificationBuilderWithBuilderAccessor builder);

        /** The custom content view, or null. */
        public abstract RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder);

        /** The custom big content view, or null. */
        public abstract RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder);
    }
}
