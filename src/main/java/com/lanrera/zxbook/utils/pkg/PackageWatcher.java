/*
 * Logs app installs and removals. register subscribes this receiver to package-added and
 * package-removed broadcasts through the application context, and unregister removes it, so
 * register must come first. Each broadcast's action and package URI go to the debug log.
 */
package com.lanrera.zxbook.utils.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrera.android.logger.Logger;

/**
 * Watches app installs and removals (ad downloads lead to installs) and logs them.
 */
public class PackageWatcher extends BroadcastReceiver {
    private final Context context;

    public PackageWatcher(Context context) {
        // The application context keeps the registration from holding an activity alive.
        this.context = context.getApplicationContext();
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as data; without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException if the receiver is not currently registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("PackageWatcher", intent.getAction() + " " + intent.getDataString());
    }
}
