/*
 * Passes user changes from UserManager on to screens. The single instance registers with
 * UserManager when it is created, and each onUserChanged goes to every listener still reachable.
 * Listeners are weak references in a copy-on-write list, so each loop walks a snapshot and may
 * remove entries as it goes.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells screens when the signed-in account changes (sign-in, switch, sign-out). Screens are held
 * weakly: the main screen adds itself on every setup and never removes itself when destroyed.
 */
public class AuthManager implements UserChangeListener {
    private static final AuthManager INSTANCE = new AuthManager();
    private final CopyOnWriteArrayList<WeakReference<UserChangeListener>> listeners = new CopyOnWriteArrayList<>();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    private AuthManager() {
        UserManager.getInstance().addUserChangeListener(this);
    }

    public void addListener(UserChangeListener listener) {
        // Adding the same listener twice stores two references, so it is told twice.
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(UserChangeListener listener) {
        for (WeakReference<UserChangeListener> ref : listeners) {
            UserChangeListener l = ref.get();
            // This also drops references whose listener has been collected.
            if (l == null || l == listener) {
                listeners.remove(ref);
            }
        }
    }

    @Override
    public void onUserChanged(User user) {
        for (WeakReference<UserChangeListener> ref : listeners) {
            UserChangeListener l = ref.get();
            if (l == null) {
                // Cleared references are pruned here, so the list shrinks as screens are
                // collected.
                listeners.remove(ref);
            } else {
                l.onUserChanged(user);
            }
        }
    }
}
