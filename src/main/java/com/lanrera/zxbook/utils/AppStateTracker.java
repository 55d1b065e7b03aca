/*
 * Follows the battery level for the reading screen. onResume registers a receiver for the
 * battery-changed broadcast and onPause unregisters it, and the registered flag makes repeated
 * calls do nothing. The intent returned at registration gives a level at once, later broadcasts
 * update it, and getBatteryLevel reads the last value, which is 100 until one is known.
 */
package com.lanrera.zxbook.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanrera.android.utils.AppUtils;

/**
 * The device state the reading screen shows: the battery level, followed while the reader is
 * in front (onResume to onPause).
 */
public class AppStateTracker {
    private static final AppStateTracker INSTANCE = new AppStateTracker();
    private int batteryLevel = 100;
    private boolean registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onResume() {
        if (!registered) {
            registered = true;
            // For this sticky broadcast, registerReceiver returns the current battery intent, so
            // the level is filled in right away instead of waiting for the next change.
            update(AppUtils.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
    }

    public synchronized void onPause() {
        if (registered) {
            registered = false;
            AppUtils.getContext().unregisterReceiver(receiver);
        }
    }

    /** Percent, 0..100. */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    private void update(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra reads as -1, which the check below rejects, so the previous level is
        // kept.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            // Scales to percent, e.g. level 45 of scale 50 gives 45 * 100 / 50 = 90; integer
            // division rounds down.
            batteryLevel = level * 100 / scale;
        }
    }
}
