/*
 * Tells the web page when the current user changes. The event registers with UserManager when it
 * is constructed and unregisters in onDestroy.
 */
package com.lanrera.zxbook.hybrid.event;

import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

public class UserEvent extends EventBase implements UserChangeListener {

    public UserEvent() {
        UserManager.getInstance().addUserListener(this);
    }

    @Override
    public void onDestroy() {
        UserManager.getInstance().removeUserListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.UserEvent";
    }

    @Override
    public void onUserChanged(@Nullable User newUser) {
        // The page receives the new user's id, or -1 when newUser is null. For example, a user
        // with id 42 sends 42, and no user sends -1.
        onEvent(newUser != null ? newUser.id : -1L);
    }
}
