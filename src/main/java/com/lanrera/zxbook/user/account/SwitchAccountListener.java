package com.lanrera.zxbook.user.account;

/**
 * The choices of the switch-account tip: sign in to another account, or bind this guest account.
 */
public interface SwitchAccountListener {
    void onLoginClick();

    void onBindClick();
}
