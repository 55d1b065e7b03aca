package com.lanrera.zxbook.common.account;

/**
 * The account name of com.lanrera.zxbook.user.account.AccountException, so both catch the same
 * failures.
 */
public class AccountException extends com.lanrera.zxbook.user.account.AccountException {
    public AccountException(String message) {
        super(message);
    }
}
