/*
 * Process-wide store of long values in a private SharedPreferences file, opened eagerly when the
 * class loads, using the application context from AppUtils.
 */
package com.lanrera.android.ad.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

public class AdPreferences {
    private static final String SHARED_PREFERENCES_NAME = "ZxAdLogger";
    /**
     * Built during class initialization, so AppUtils.getContext() must already return a context
     * the first time this class is touched.
     */
    private static AdPreferences instance = new AdPreferences();
    private SharedPreferences sharedPreferences;

    private AdPreferences() {
        sharedPreferences = AppUtils.getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AdPreferences getInstance() {
        return instance;
    }

    public boolean putLong(String key, long value) {
        checkInitialized();
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().putLong(key, value).commit();
    }

    public long getLong(String key) {
        checkInitialized();
        // A key that was never stored reads as 0.
        return sharedPreferences.getLong(key, 0);
    }

    private void checkInitialized() {
        if (sharedPreferences == null) {
            throw new RuntimeException("mSharedPreferences is null, please call the init");
        }
    }
}
