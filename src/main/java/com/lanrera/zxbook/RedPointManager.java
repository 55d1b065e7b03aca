/*
 * Stores red-point flags in the private "red_point" SharedPreferences file through one shared
 * instance. Registered listeners are told whenever a stored flag actually changes. Writes are
 * ignored while no user is logged in, but reads work at any time.
 */
package com.lanrera.zxbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.user.account.cash.AccountObserver;

import java.util.ArrayList;
import java.util.List;

public class RedPointManager {
    private final SharedPreferences prefs;
    List<RedPointListener> listeners = new ArrayList<>();
    private static final RedPointManager INSTANCE = new RedPointManager();

    private RedPointManager() {
        prefs = AppUtils.getContext().getSharedPreferences("red_point", Context.MODE_PRIVATE);
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // An empty or null key returns false even when defaultValue is true.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        if (!AccountObserver.isLoggedIn()) {
            return;
        }
        // Reading with the opposite of value as default makes a missing key count as a change. For
        // a new key and value true, the read gives false, so true is written and listeners fire;
        // writing true again later returns without notifying.
        boolean originalValue = prefs.getBoolean(key, !value);
        if (value == originalValue) {
            // no changes detected
            return;
        }
        prefs.edit().putBoolean(key, value).apply();
        notifyListeners(key, value);
    }

    private void notifyListeners(String key, boolean value) {
        for (RedPointListener listener : listeners) {
            listener.onRedPointChanged(key, value);
        }
    }

    public void addListener(RedPointListener l) {
        // The list keeps duplicates, so a listener added twice is notified twice for each change.
        listeners.add(l);
    }

    public void removeListener(RedPointListener l) {
        listeners.remove(l);
    }

    public interface RedPointListener {
        void onRedPointChanged(String key, boolean newValue);
    }
}
