package account.parcel;

public abstract class AuthScopes {
	/**
	 * Creates a new AuthScope tagged "Auth", with the provided set of scopes.
	 * @param scopes The scopes to associate with it.
	 */
	public static auth.AuthScope of(String... scopes){
		// The tag is fixed; calling with no scopes passes an empty array.
		return new auth.AuthScope("Auth", scopes);
	}
}
