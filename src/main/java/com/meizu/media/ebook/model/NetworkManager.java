/*
 * Tracks the device's active network type and announces changes as sticky NetworkEvents on the
 * default EventBus, so subscribers that register later still receive the last state. The
 * constructor reads the state once, and after startListening each connectivity broadcast re-reads
 * it through ConnectivityReceiver. It also stores, in default shared preferences, whether the user
 * should be warned about mobile data.
 */
package com.meizu.media.ebook.model;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.meizu.media.ebook.event.NetworkEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * <p>网络管理器</p>
 *
 */
@Singleton
public class NetworkManager {

    /**
     * Preference key for the mobile-data warning flag, which reads as true when absent.
     */
    public static final String PREF_TIP_MOBILE_NETWORK = "NetworkManager.PrefTipMobileNetwork";

    public enum NetworkType {
        UNKNOWN,    // 未知
        NONE,       // 无
        MOBILE,     // 移动数据网络
        WIFI,        // wifi
        OTHERS
    }

    private Context context;

    /**
     * Stays UNKNOWN until a reading finds a concrete type; a network that is still connecting
     * leaves it unchanged.
     */
    private NetworkType networkType = NetworkType.UNKNOWN;

    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Inject
    public NetworkManager(Context context) {
        this.context = context;
        updateNetworkInfo();
    }

    public boolean isTipMobileNetwork() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(PREF_TIP_MOBILE_NETWORK, true);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is visible to the next
     * isTipMobileNetwork call at once.
     */
    public void setTipMobileNetwork(boolean tip) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(PREF_TIP_MOBILE_NETWORK, tip).apply();
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     * 判断网络是否计费
     */
    @SuppressLint("NewApi")
    public boolean isActiveNetworkMetered() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.isActiveNetworkMetered();
    }

    /**
     * Must be paired with stopListening on the same context, because unregistering a receiver that
     * was never registered throws IllegalArgumentException.
     */
    public void startListening() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    public void stopListening() {
        context.unregisterReceiver(connectivityReceiver);
    }

    public void updateNetworkInfo() {
        updateNetworkInfo(false);
    }

    /**
     * The new type is WIFI, MOBILE or OTHERS when connected and available, and NONE when there is
     * no active network or it is not even connecting. It stays null while the network is
     * connecting, and then nothing changes. An event is posted only when the type differs from the
     * stored one or force is true, so two WIFI readings in a row post once unless the second is
     * forced.
     */
    public void updateNetworkInfo(boolean force) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkType _networkType = null;
        if (networkInfo != null) {
            if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                int type = networkInfo.getType();
                if (isWifiType(type)) {
                    _networkType = NetworkType.WIFI;
                } else if (isMobileType(type)) {
                    _networkType = NetworkType.MOBILE;
                } else {
                    _networkType = NetworkType.OTHERS;
                }
            } else if (!networkInfo.isConnectedOrConnecting()) {
                _networkType = NetworkType.NONE;
            }
        } else  /** 无活动网络 **/ {
            _networkType = NetworkType.NONE;
        }
        // The stored type is replaced only together with posting, so once any event is posted
        // getNetworkType matches the last one.
        if (_networkType != null && (_networkType != networkType || force)) {
            networkType = _networkType;
            EventBus.getDefault().postSticky(new NetworkEvent(networkType, force));
        }
    }

    /**
     * 是否蜂窝网络
     */
    private static boolean isMobileType(int networkType) {
        // Every mobile sub-type, including MMS, SUPL, DUN and HIPRI, counts as MOBILE.
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return true;
            default:
                return false;

        }
    }

    /**
     * 是否WIFI网络
     */
    private static boolean isWifiType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            default:
                return false;
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * The constructor is private, so only the enclosing manager creates its single receiver.
         */
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's extras and re-queries ConnectivityManager through the
            // non-forced path, so repeated broadcasts with no change post nothing.
            updateNetworkInfo();
        }

    }

}
