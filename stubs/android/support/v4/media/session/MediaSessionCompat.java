/*
 * Stand-in for the Android support library's MediaSessionCompat (served only as an AAR): just its
 * Token, which wraps the platform MediaSession.Token.
 */
package android.support.v4.media.session;

public class MediaSessionCompat {

    public static final class Token {

        public final Object token;

        /**
         * This constructor is public here, while the support library builds a Token through
         * Token.fromToken.
         */
        public Token(Object token) {
            this.token = token;
        }

        /** The wrapped android.media.session.MediaSession.Token. */
        public Object getToken() {
            return token;
        }
    }
}
