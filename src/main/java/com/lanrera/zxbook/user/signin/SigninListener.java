/*
 * Receives each newly fetched sign-in state, which may be null.
 */
package com.lanrera.zxbook.user.signin;

public interface SigninListener {
    void onSigninInfoChanged(SigninInfo signinInfo);
}
