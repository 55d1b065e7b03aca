package com.lanrera.android.auth;

import android.app.Activity;

/**
 * One way to sign in: it returns the code the account server turns into tokens.
 */
public interface IAuthority {
    String authorize(Activity activity) throws AuthorityException;

    String getAuthType();
}
