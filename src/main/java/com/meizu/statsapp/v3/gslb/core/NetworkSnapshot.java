/*
 * Captures the current active network as a type code plus a key that identifies it, so that two
 * moments can be compared with equals. capture asks ConnectivityManager for the active network. On
 * Wi-Fi the key is the SSID and on mobile it is the SIM operator code from Utility. For other
 * types, or when that key is empty, it falls back to the network's type name. No available network
 * or any exception yields type -1 with a null key, which equals every other such snapshot.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

class NetworkSnapshot {
    /**
     * A ConnectivityManager type constant, or -1 when no available active network was found.
     */
    final int type;
    final String key;

    NetworkSnapshot(int type, String key) {
        this.type = type;
        this.key = key;
    }

    /************************* Override Methods *************************/

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkSnapshot snapshot = (NetworkSnapshot) o;

        if (type != snapshot.type) return false;
        // Null-safe key comparison, so two failure snapshots (-1, null) compare equal.
        return key != null ? key.equals(snapshot.key) : snapshot.key == null;
    }

    /************************* Static Methods *************************/

    static NetworkSnapshot capture(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String key = null;
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wm.getConnectionInfo();
                        key = wifiInfo != null ? wifiInfo.getSSID() : null;
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        key = Utility.getSimOperator(context);
                    }
                    // This also covers a missing WifiInfo. For example, a mobile network whose SIM
                    // isn't ready gets an empty operator and ends up keyed by its type name.
                    if (TextUtils.isEmpty(key)) key = info.getTypeName();
                    return new NetworkSnapshot(type, key);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // Reached when there is no manager, no available active network, or an exception was
        // swallowed above, such as one from a null WifiManager.
        return new NetworkSnapshot(-1, null);
    }

    @Override
    public String toString() {
        return "NetworkSnapshot{" +
                "mType=" + type +
                ", mKey='" + key + '\'' +
                '}';
    }
}
