package sdk.meizu.auth.callback;

import sdk.meizu.auth.OAuthError;

/* Stand-in for the Meizu (Flyme) account sign-in SDK (not served). */
public abstract class CodeCallback {
    public abstract void onGetCode(String code);

    public abstract void onError(OAuthError error);
}
