/*
 * Checks under Robolectric that MediaStyleBuilder writes a compat session token and compact action
 * indices into the extras of a platform Notification.Builder, and that it supplies no custom
 * content view.
 */
package media.notification;

import static org.junit.Assert.*;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStyleBuilderTest {

    @Test
    public void notificationCarriesSessionTokenAndCompactActions() {
        MediaSession session = new MediaSession(RuntimeEnvironment.getApplication(), "test");
        Notification.Builder platform = new Notification.Builder(RuntimeEnvironment.getApplication(), "channel")
                .setSmallIcon(android.R.drawable.ic_media_play);
        MediaStyleBuilder style = new MediaStyleBuilder();
        // The compat Token only wraps the platform token, yet the assertion below expects the
        // extras to hold the platform token itself.
        style.session = new MediaSessionCompat.Token(session.getSessionToken());
        style.compactActionIndices = new int[] { 0, 1 };
        // The lambda is the builder accessor that hands apply the platform builder, which is built
        // only afterwards.
        style.apply(() -> platform);
        Notification n = platform.build();
        assertEquals(session.getSessionToken(), n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertArrayEquals(new int[] { 0, 1 }, n.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        assertNull(style.makeContentView(() -> platform));
        session.release();
    }
}
