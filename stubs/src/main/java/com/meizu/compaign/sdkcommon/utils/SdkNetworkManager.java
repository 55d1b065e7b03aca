// Stand-in for the Meizu campaign SDK's SdkNetworkManager: the current network and its changes.
// Types: 0 none, 1 mobile, 2 Wi-Fi, 3 other; mode: "none", "2g", "3g", "4g", "wifi", "other".
package com.meizu.compaign.sdkcommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkNetworkManager {
    public interface INetworkChangeListener {
        void onChange(int type, String name, String mode);
    }

    private static SdkNetworkManager sInstance;
    private final Context mContext;
    private final List<INetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver mReceiver;

    private SdkNetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SdkNetworkManager getInstance(Context context) {
        if (sInstance == null) sInstance = new SdkNetworkManager(context);
        return sInstance;
    }

    private NetworkInfo info() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public int getNetworkType() {
        NetworkInfo info = info();
        if (info == null) return 0;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 1;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
    }

    public String getNetworkName() {
        NetworkInfo info = info();
        return info == null ? "" : info.getTypeName();
    }

    public String getNetworkMode() {
        NetworkInfo info = info();
        if (info == null) return "none";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "other";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "3g";
        }
    }

    public String getShortNetworkMode() {
        return getNetworkMode();
    }

    public boolean isNetworkAvailable() {
        return info() != null;
    }

    public boolean isMobileNetwork() {
        return getNetworkType() == 1;
    }

    public boolean isWlanNetwork() {
        return getNetworkType() == 2;
    }

    public synchronized void addListener(INetworkChangeListener listener) {
        mListeners.add(listener);
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (INetworkChangeListener l : mListeners) l.onChange(getNetworkType(), getNetworkName(), getNetworkMode());
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(INetworkChangeListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
