package com.lanrera.zxbook.user.account;

/**
 * Told when the signed-in user changes; null means signed out.
 */
public interface UserChangeListener {
    void onUserChanged(User user);
}
