/*
 * Keeps one monitor for the process. When first created, it registers a connectivity receiver on
 * the application context. On every connectivity broadcast it pushes the current type, type name
 * and subtype name to each listener. The getters query the active network on each call, so their
 * values, like those sent to listeners, reflect the state at that moment.
 */
package com.lanrera.android.hybrid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the web pages' listeners when the connection changes.
 */
public class NetworkMonitor {
    public interface NetworkChangeListener {
        void onChange(int type, String name, String mode);
    }

    private static NetworkMonitor instance;
    private final Context context;
    /**
     * Copy-on-write lets a listener add or remove listeners inside onChange while the receiver is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkMonitor(Context context) {
        // Only the application context is kept, so the lasting instance and its receiver hold no
        // activity.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                for (NetworkChangeListener listener : listeners) {
                    // The values are read again for each listener, not once per broadcast.
                    listener.onChange(getNetworkType(), getNetworkName(), getNetworkMode());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context of any
     * later call is ignored.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    private NetworkInfo active() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    /** ConnectivityManager.TYPE_*, -1 without a connection. */
    public int getNetworkType() {
        NetworkInfo info = active();
        // A connecting network gives -1 here, while getNetworkName and getNetworkMode still return
        // its names because they check only that an active network exists.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public String getNetworkName() {
        NetworkInfo info = active();
        return info == null ? "" : info.getTypeName();
    }

    public String getNetworkMode() {
        NetworkInfo info = active();
        return info == null ? "" : info.getSubtypeName();
    }

    public String getShortNetworkMode() {
        // With ethernet or another type connected, neither check matches and the result is "none".
        return isWlanNetwork() ? "wifi" : isMobileNetwork() ? "mobile" : "none";
    }

    public boolean isMobileNetwork() {
        return getNetworkType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWlanNetwork() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }
}
