/*
 * Wraps one private SharedPreferences file for the whole app. Every call looks the file up through
 * the application context, reads return the stored value or a default, and writes go through
 * apply, which updates memory at once and writes to disk in the background.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

/**
 * The app's default SharedPreferences file. getInt, getLong and getString without a default give
 * -1, -1 and null.
 */
public class PreferenceUtil {
    private static final String NAME = "zxbook_preferences";

    /**
     * Looked up on every call rather than held in a field.
     */
    private static SharedPreferences prefs() {
        return AppUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) { return prefs().contains(key); }
    /**
     * apply reports no failure; a read right after still sees the change because the in-memory
     * values update first.
     */
    public static void remove(String key) { prefs().edit().remove(key).apply(); }
    public static boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }
    public static void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }
    /**
     * A returned -1 cannot be told apart from a stored -1; use contains when the difference
     * matters.
     */
    public static int getInt(String key) { return getInt(key, -1); }
    public static int getInt(String key, int def) { return prefs().getInt(key, def); }
    public static void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }
    public static long getLong(String key) { return getLong(key, -1L); }
    public static long getLong(String key, long def) { return prefs().getLong(key, def); }
    public static void putLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }
    public static String getString(String key) { return getString(key, null); }
    public static String getString(String key, String def) { return prefs().getString(key, def); }
    /**
     * Passing null as value removes the key, so a later getString gives the default again.
     */
    public static void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }
}
