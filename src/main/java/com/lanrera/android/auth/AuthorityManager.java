package com.lanrera.android.auth;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The ways to sign in, by their type.
 */
public class AuthorityManager {
    private static final AuthorityManager INSTANCE = new AuthorityManager();
    private final Map<String, IAuthority> authorities = new HashMap<>();

    public static AuthorityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addAuthority(IAuthority authority) {
        authorities.put(authority.getAuthType(), authority);
    }

    /** Blocks until the user signed in (the code) or left (AuthorityCancelException). */
    public String authorize(Activity activity, String authType) throws AuthorityException {
        IAuthority authority;
        synchronized (this) {
            authority = authorities.get(authType);
        }
        if (authority == null) {
            throw new AuthorityException("no authority " + authType);
        }
        return authority.authorize(activity);
    }
}
