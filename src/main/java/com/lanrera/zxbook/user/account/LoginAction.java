/*
 * The kind of login LoginManager requests; its name travels as the login_action extra.
 */
package com.lanrera.zxbook.user.account;

public enum LoginAction {
    LOGIN, SWITCH_ACCOUNT
}
