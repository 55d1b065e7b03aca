package com.lanrera.zxbook.user.account;

/**
 * Signing in or binding an account failed; the message is the reason.
 */
public class AccountException extends Exception {
    public AccountException(String message) {
        super(message);
    }
}
