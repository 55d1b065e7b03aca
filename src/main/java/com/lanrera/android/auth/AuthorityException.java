/*
 * A sign-in failure that carries either a message or an underlying cause.
 */
package com.lanrera.android.auth;

public class AuthorityException extends Exception {
    public AuthorityException(String message) {
        super(message);
    }

    public AuthorityException(Throwable cause) {
        super(cause);
    }
}
