// Stand-in for the Meizu open pay SDK's BasicOAuthManager: only its login listener.
package com.meizu.open.pay.sdk.oauth;

public class BasicOAuthManager {
    public interface LoginListener {
        void onResult(String uid, String token, String info);

        void onError(int errorCode, int resultCode, String errorInfo);
    }
}
