/*
 * Answers connection questions from ConnectivityManager's active network and WLAN questions from
 * WifiManager, reading fresh system state on each call. A missing system service counts as no
 * connection or unknown state and does not throw. The IP lookup walks the device's network
 * interfaces instead.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The connection as the web pages see it: "wifi", "mobile" or "none".
 */
public final class NetworkInfoUtils {
    private NetworkInfoUtils() {
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = active(context);
        // A network that exists but is still connecting counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type that is not WLAN, such as ethernet or Bluetooth, is reported as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static WifiManager wifi(Context context) {
        // The application context is used so that the WLAN service is not tied to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWlanEnabled(Context context) {
        WifiManager wifi = wifi(context);
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The WLAN state (WifiManager.WIFI_STATE_*). */
    public static Integer getWifiState(Context context) {
        WifiManager wifi = wifi(context);
        // Without the service, WIFI_STATE_UNKNOWN is returned.
        return wifi == null ? WifiManager.WIFI_STATE_UNKNOWN : wifi.getWifiState();
    }

    /** The hardware address is not readable by apps: the system's placeholder. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getIpAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in interface order; IPv6 addresses are
            // skipped.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces
        }
        // No interfaces, only loopback or IPv6 addresses, or an error while listing them all give
        // an empty string.
        return "";
    }
}
