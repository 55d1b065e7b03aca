package sdk.meizu.auth;

/* Stand-in for the Meizu (Flyme) account sign-in SDK (not served). */
public class OAuthError {
    private final String error;

    public OAuthError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "OAuthError{" + error + '}';
    }
}
