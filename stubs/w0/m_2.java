/*
 * Stand-in for the support library's notification compat class (served only as an AAR, and under
 * this obfuscated name in no release): just its abstract style j_2.
 */
package w0;

import android.widget.RemoteViews;

public class m_2 {

    public abstract static class j_2 {

        /** Applies the style to the wrapped builder. */
        public abstract void b(l_2 builder);

        /** The custom content view, or null. */
        public abstract RemoteViews i(l_2 builder);

        /** The custom big content view, or null. */
        public abstract RemoteViews j(l_2 builder);
    }
}
