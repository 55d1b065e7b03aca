/*
 * Static access to the private preferences file "remote_config". put writes a map of server values
 * in one edit, and get, getInt and getObject read one key back, falling back to the caller's
 * default.
 */
package com.lanrera.zxbook.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;

import java.lang.reflect.Type;

/**
 * The store of the server's config values (preferences "remote_config"), read by the config enums:
 * a key the server never sent has the enum's default.
 */
final class RemoteConfig {
    private RemoteConfig() {
    }

    private static SharedPreferences prefs() {
        return AppUtils.getContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    static String get(String key, String def) {
        // The default is returned only when the key has never been stored.
        return prefs().getString(key, def);
    }

    static void put(java.util.Map<String, String> values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (java.util.Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after put already sees the new values.
        editor.apply();
    }

    static int getInt(String key, String def, int fallback) {
        try {
            // trim lets " 30000 " parse. Any runtime failure gives the fallback: a non-number such
            // as "true", or a null when the stored value and the default are both null.
            return Integer.parseInt(get(key, def).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static <T> T getObject(String key, String def, Type type) {
        return JsonUtil.fromJson(get(key, def), type);
    }
}
