package com.lanrera.android.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the version last offered, so an automatic check offers it once a day at most.
 */
class UpdateCache {
    private static final long KEEP_MS = 24 * 60 * 60 * 1000L;
    private final SharedPreferences prefs;

    UpdateCache(Context context) {
        prefs = context.getSharedPreferences("zx_update", Context.MODE_PRIVATE);
    }

    /** Forgets an offer older than a day. */
    void refresh() {
        if (System.currentTimeMillis() - prefs.getLong("time", 0) > KEEP_MS) {
            prefs.edit().clear().apply();
        }
    }

    boolean isCached(ZxUpgradeInfo info) {
        return prefs.getInt("version", -1) == info.versionCode;
    }

    void save(ZxUpgradeInfo info) {
        prefs.edit().putInt("version", info.versionCode).putLong("time", System.currentTimeMillis()).apply();
    }
}
