package com.lanrera.zxbook.utils;

import android.os.SystemClock;

import com.lanrera.android.update.UpdateManager;

/**
 * Guards around the update: taps too close together, and screens that wait while an update is
 * checked or offered.
 */
public class UpdateChecker {
    private static final UpdateChecker INSTANCE = new UpdateChecker();
    private long lastCheck = -1;

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /** True when the previous call was less than interval ms ago; else remembers this one. */
    public boolean isTooFrequent(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastCheck >= 0 && now - lastCheck < interval) {
            return true;
        }
        lastCheck = now;
        return false;
    }

    public boolean isChecking() {
        return UpdateManager.getInstance().isUpdating();
    }

    public boolean isBlocking() {
        return UpdateManager.getInstance().isUpdating();
    }
}
