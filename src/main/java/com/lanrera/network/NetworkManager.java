/*
 * Answers each connection question by reading the active NetworkInfo from ConnectivityManager
 * afresh on every call, so nothing is cached. Change events come from one connectivity broadcast
 * receiver, registered on the application context when the first listener is added. Every
 * broadcast is fanned out to all current listeners. Removing listeners leaves the receiver
 * registered, with possibly nobody to call.
 */
package com.lanrera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrera.android.utils.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection state of the device, from ConnectivityManager. Listeners hear of every connectivity
 * change broadcast once the first listener is added.
 */
public class NetworkManager {
    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    private static final NetworkManager INSTANCE = new NetworkManager();
    /**
     * A copy-on-write list lets onReceive iterate a snapshot while other threads add or remove,
     * without ConcurrentModificationException.
     */
    private final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Read and set only inside the synchronized add, so two racing first adds register one
     * receiver.
     */
    private boolean registered;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeInfo() {
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager yields null, which the callers treat as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isNetWorkConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        return getNetworkType() == NetworkType.WIFI;
    }

    public boolean isMobileConnected() {
        return getNetworkType() == NetworkType.MOBILE;
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = activeInfo();
        // No active network, or one not yet connected, gives NONE before its type is looked at. So
        // WIFI and MOBILE mean connected.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                // Any other connected type, such as ethernet, maps to OTHER.
                return NetworkType.OTHER;
        }
    }

    public synchronized void addNetworkChangeListener(NetworkChangeListener listener) {
        // A duplicate add is ignored, so each listener hears a broadcast once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!registered) {
            registered = true;
            AppUtils.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkChange();
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void removeNetworkChangeListener(NetworkChangeListener listener) {
        // Not synchronized; the copy-on-write list makes removal safe alongside iteration.
        listeners.remove(listener);
    }
}
