/*
 * Adapts the OAuth SDK's CodeCallback to a small listener interface. It forwards either the
 * received authorization code or the OAuthError to the listener given at construction.
 */
package com.lanrera.android.auth.flyme;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.callback.CodeCallback;

class FlymeCodeCallback extends CodeCallback {
    private FlymeCodeListener future;

    FlymeCodeCallback(FlymeCodeListener future) {
        this.future = future;
    }

    @Override
    public void onGetCode(String code) {
        // With a null listener, both callbacks do nothing.
        if (future != null) {
            future.onCodeReceived(code);
        }
    }

    @Override
    public void onError(OAuthError oAuthError) {
        if (future != null) {
            future.onCodeError(oAuthError);
        }
    }

    public interface FlymeCodeListener {
        void onCodeReceived(String code);

        void onCodeError(OAuthError oAuthError);
    }

}
