package com.lanrera.android.auth;

/**
 * The user left the sign-in without signing in.
 */
public class AuthorityCancelException extends AuthorityException {
    public AuthorityCancelException(String message) {
        super(message);
    }
}
