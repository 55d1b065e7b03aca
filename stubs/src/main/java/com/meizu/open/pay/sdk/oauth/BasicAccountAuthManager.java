// Stand-in for the Meizu open pay SDK's BasicAccountAuthManager: logging in to the Flyme account from a
// pay page needs the Flyme account service, which is not here; the listener hears an error (posted to
// the main thread).
package com.meizu.open.pay.sdk.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BasicAccountAuthManager {
    public static final int ERROR_NO_ACCOUNT_SERVICE = -1;

    public BasicAccountAuthManager(Activity activity) {
    }

    public void loginByRememberMe(String name, BasicOAuthManager.LoginListener listener) {
        fail(listener);
    }

    public void refreshToken(String refreshToken, BasicOAuthManager.LoginListener listener) {
        fail(listener);
    }

    private static void fail(final BasicOAuthManager.LoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_ACCOUNT_SERVICE, 0, "no Flyme account service");
            }
        });
    }
}
