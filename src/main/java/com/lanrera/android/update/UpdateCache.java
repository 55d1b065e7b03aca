package com.lanrera.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The newer version last offered, so that an automatic check offers it once only; forgotten once
 * the program is at that version.
 */
class UpdateCache {
    private final Context context;
    private final SharedPreferences prefs;

    UpdateCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("zx_update", Context.MODE_PRIVATE);
    }

    void refresh() {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (prefs.getInt("offered", 0) <= installed) {
                prefs.edit().remove("offered").apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            prefs.edit().remove("offered").apply();
        }
    }

    boolean isCached(ZxUpgradeInfo info) {
        return prefs.getInt("offered", 0) == info.versionCode;
    }

    void save(ZxUpgradeInfo info) {
        prefs.edit().putInt("offered", info.versionCode).apply();
    }
}
