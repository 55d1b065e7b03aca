package com.lanrera.zxbook.reader.exit;

import android.content.Context;
import android.content.SharedPreferences;

/** How many times each exit window (by key) was shown, kept in its own preferences file. */
public class ExitPrefs {
    private final SharedPreferences prefs;

    public ExitPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getRecord(String key) {
        return prefs.getInt(String.valueOf(key), 0);
    }

    public void recordShown(String key) {
        prefs.edit().putInt(String.valueOf(key), getRecord(key) + 1).apply();
    }
}
