package media.notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import w0.l_2;
import w0.m_2;

/**
 * Media notification style: b installs a platform Notification.MediaStyle, while i and j return
 * null, so no custom RemoteViews are supplied.
 */
public class MediaStyleBuilder extends m_2.j_2 {
    public int[] compactActionIndices = null;
    public MediaSessionCompat.Token session;

    @Override
    public void b(l_2 builder) {
        Notification.MediaStyle style = new Notification.MediaStyle();
        builder.a().setStyle(applyTo(style));
    }

    @Override
    public RemoteViews i(l_2 builder) {
        return null;
    }

    @Override
    public RemoteViews j(l_2 builder) {
        return null;
    }

    // Copies the compact-view action indices and the session token onto the platform style.
    public Notification.MediaStyle applyTo(Notification.MediaStyle builder){
        if(compactActionIndices != null)
            builder.setShowActionsInCompactView(compactActionIndices);

        if(session != null)
            builder.setMediaSession((MediaSession.Token) session.getToken());
        return builder;
    }
}
