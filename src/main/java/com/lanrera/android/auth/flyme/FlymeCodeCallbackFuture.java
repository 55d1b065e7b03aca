/*
 * Completes an asynchronous result with the authorization code. A received code goes to onSuccess.
 * An OAuth error is wrapped in an AuthorityException built from oAuthError.getError() and passed
 * to onError.
 */
package com.lanrera.android.auth.flyme;

import com.lanrera.android.auth.AbsCallbackFuture;
import com.lanrera.android.auth.AuthorityException;
import com.lanrera.android.logger.Logger;

import sdk.meizu.auth.OAuthError;

class FlymeCodeCallbackFuture extends AbsCallbackFuture<String> implements FlymeCodeCallback.FlymeCodeListener {

    @Override
    public void onCodeReceived(String code) {
        Logger.d("CodeCallbackFuture", "onGetCode() called with: code = [" + code + "]");
        onSuccess(code);
    }

    @Override
    public void onCodeError(OAuthError oAuthError) {
        Logger.d("CodeCallbackFuture", "onError() called with: oAuthError = [" + oAuthError + "]");
        onError(new AuthorityException(oAuthError.getError()));
    }
}
