/*
 * Remembers one update version to skip, in a private SharedPreferences file; saving a new version
 * overwrites the previous one.
 */
package com.meizu.statsapp.v3.updateapk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Preference {
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences("mz_statsapp_v3_pluginupdate_history", Context.MODE_PRIVATE);
    }

    public static void saveSkipVersion(Context context, String version) {
        SharedPreferences mPreferences = getPreference(context);
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString("skip_version", version);
        // apply writes to disk in the background, but the new value is visible to later reads at
        // once.
        edit.apply();
    }

    /**
     * A missing or empty stored value never matches; otherwise only an exact string match returns
     * true.
     */
    public static boolean isVersionSkip(Context context, String version) {
        SharedPreferences mPreferences = getPreference(context);
        String s = mPreferences.getString("skip_version", null);
        return !TextUtils.isEmpty(s) && s.equals(version);
    }
}
