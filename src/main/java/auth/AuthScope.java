/*
 * Pairs a tag with its scopes; the array passed in is kept as the field, not copied.
 */
package auth;

/**
 * A tag and the scopes that go with it.
 */
public class AuthScope {

    public final String tag;
    public final String[] scopes;

    public AuthScope(String tag, String... scopes) {
        this.tag = tag;
        this.scopes = scopes;
    }
}
