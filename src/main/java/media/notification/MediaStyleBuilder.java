package media.notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

/**
 * Media notification style: apply installs a platform Notification.MediaStyle, while
 * makeContentView and makeBigContentView return null, so no custom RemoteViews are supplied.
 */
public class MediaStyleBuilder extends NotificationCompat.Style {
    public int[] compactActionIndices = null;
    public MediaSessionCompat.Token session;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        builder.getBuilder().setStyle(applyTo(new Notification.MediaStyle()));
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        return null;
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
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
