/*
 * A process-wide singleton that tracks the current connection class (none, Wi-Fi, 2G or 3G) and a
 * Wi-Fi-only preference, and tells registered listeners when either changes. It registers itself
 * for connectivity broadcasts and, when a preferences name and key are given, for changes to that
 * boolean key. Connectivity is read lazily on the first query and again on each broadcast, after
 * which listeners get the new type. getInstance builds the instance from parameters stored earlier
 * by setInitParams.
 */
package com.meizu.media.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NetworkStatusManager extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * The fallback is used when the field lookup throws; either way, networks of this type are
	 * later counted as Wi-Fi.
	 */
	private static final int pppoeType;


    static {
        int type = 14; /* ConnectivityManager.TYPE_PPPOE */
        try {
            Field f = ConnectivityManager.class.getField("TYPE_PPPOE");
            type = f.getInt(null);
        } catch (Exception e) {
        }
        pppoeType = type;
    }

	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_2G = 2;
	public static final int NETWORK_TYPE_3G = 3;

	public static final String NETWORK_TYPE_NAME_3G = "3g";
	public static final String NETWORK_TYPE_NAME_2G = "2g";
	public static final String NETWORK_TYPE_NAME_WIFI = "wifi";
	public static final String NETWORK_TYPE_NAME_NONE = "none";
	
	private static NetworkStatusManager instance;
	/**
	 * -1 means not yet read. The getters refresh lazily while it is negative, but
	 * getNetworkTypeName does not and maps it to none.
	 */
	private int networkType = -1;
	/**
	 * Defaults to true and stays true when no preferences name and key are supplied.
	 */
	private boolean wifiOnly = true;
	private Context context;
	private List<NetworkStatusManager.NetworkChangeListener> listeners;
	private String prefsName;
	private String prefsKey;

	/**
	 * Holds the mobile APN extra info from the last refresh, or null for Wi-Fi, for no network, or
	 * after an error.
	 */
	private String networkMode = null;
	
    /**
     * Registration is made on the given context, which is also used for every later refresh;
     * preference tracking starts only when both name and key are non-null.
     */
    private NetworkStatusManager(Context context, String prefsName, String prefsKey) {
        this.context = context;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        listeners = new ArrayList<NetworkStatusManager.NetworkChangeListener>();
        this.context.registerReceiver(this, filter);
        if (prefsName != null && prefsKey != null) {
            this.prefsName = prefsName;
            this.prefsKey = prefsKey;
            SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            this.wifiOnly = prefs.getBoolean(this.prefsKey, true);
        }
    }

    private static Context appContext;
    private static String initPrefsName;
    private static String initPrefsKey;

    public static void setInitParams(Context context, String prefsName, String prefsKey) {
    	appContext = context;
    	initPrefsName = prefsName;
    	initPrefsKey = prefsKey;
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments, so
     * setInitParams after creation has no effect.
     */
    public static void createInstance(Context context, String prefsName, String prefsKey) {
        if (instance == null) {
            instance = new NetworkStatusManager(context, prefsName, prefsKey);
        }
    }
    
    /**
     * 调用前需要先调用静态方法setInitParams保存初始化参数
     */
    public static NetworkStatusManager getInstance() {
    	createInstance(appContext, initPrefsName, initPrefsKey);
        return instance;
    }

    /**
     * Refreshes with the stored context rather than the one passed in, then notifies even if the
     * type did not change.
     */
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            refreshNetworkState(this.context);
            notifyNetworkListeners();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the configured key matters, and listeners hear only a real flip of the value; they
        // receive the cached network type, not a fresh read.
        if (this.prefsKey != null && this.prefsKey.equals(key)) {
            boolean newPref = prefs.getBoolean(this.prefsKey, true);
            if (newPref != this.wifiOnly) {
                this.wifiOnly = newPref;
                notifyNetworkListeners();
            }
        }
    }
    
    public void registerNetworkListener(NetworkStatusManager.NetworkChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void unregisterNetworkListener(NetworkStatusManager.NetworkChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    public boolean isWifiOnly(){
        return this.wifiOnly;
    }
    
    /**
     * Does not set the field directly: the commit fires onSharedPreferenceChanged, which updates
     * wifiOnly and notifies listeners. Writing a value that is already stored is skipped.
     */
    public void setWifiOnly(boolean newWifiOnly){
        SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        boolean oldPref = prefs.getBoolean(this.prefsKey, true);
        if (newWifiOnly != oldPref) {
            prefs.edit().putBoolean(this.prefsKey, newWifiOnly).commit();
        }
    }
    
    /**
     * With wifiOnly set, only Wi-Fi counts. Otherwise Wi-Fi always counts and mobile counts only
     * when newPref is true. For example, a 2G type gives true for (false, true) and false for
     * (false, false) or (true, true).
     */
    public boolean isNetworkAvailable(boolean wifiOnly, boolean newPref){
        if (this.networkType < 0) {
            refreshNetworkState(this.context);
        }
        if (wifiOnly) {
            return this.networkType == NetworkStatusManager.NETWORK_TYPE_WIFI;
        } else {
            return (newPref && (this.networkType == NetworkStatusManager.NETWORK_TYPE_3G || this.networkType == NetworkStatusManager.NETWORK_TYPE_2G))
                || this.networkType == NetworkStatusManager.NETWORK_TYPE_WIFI;
        }
    }
    
    public boolean isNetworkAvailable(boolean newPref) {
        return this.isNetworkAvailable(this.wifiOnly, newPref);
    }
    
    public int getNetworkType() {
        if (this.networkType < 0) {
            refreshNetworkState(this.context);
        }
        return this.networkType;
    }

    public String getNetworkMode() {
    	if (this.networkType < 0) {
    		refreshNetworkState(this.context);
    	}
    	return networkMode;
    }
    
    public String getNetworkTypeName() {
        String name;
        switch (this.networkType) {
            case NETWORK_TYPE_WIFI:
                name = NETWORK_TYPE_NAME_WIFI;
                break;
            case NETWORK_TYPE_2G:
                name = NETWORK_TYPE_NAME_2G;
                break;
            case NETWORK_TYPE_3G:
                name = NETWORK_TYPE_NAME_3G;
                break;
            case NETWORK_TYPE_NONE:
            default:
                name = NETWORK_TYPE_NAME_NONE;
                break;
        }
        return name;
    }

    private final void refreshNetworkState(final Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()){
                	int type = networkInfo.getType();
                	// PPPoE links are grouped with Wi-Fi, so they are never treated as mobile.
                	if (type == ConnectivityManager.TYPE_WIFI || type == pppoeType) {
                        this.networkType = NetworkStatusManager.NETWORK_TYPE_WIFI;
                        networkMode = null;
                	} else {
                		// APN
                		networkMode = networkInfo.getExtraInfo(); 
                		// 3G or 2G
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            	        int netType = telephonyManager.getNetworkType();
            	        // Only EDGE and GPRS map to 2G; every other mobile network type, unknown
            	        // included, is reported as 3G.
            	        switch (netType) {
            	        case TelephonyManager.NETWORK_TYPE_EDGE:
            	        case TelephonyManager.NETWORK_TYPE_GPRS:
            	            this.networkType = NETWORK_TYPE_2G;
                            break;
            	        default:
                            this.networkType = NETWORK_TYPE_3G;
                            break;
                        }
                	}
                } else {
                	networkMode = null;
                    this.networkType = NETWORK_TYPE_NONE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            networkMode = null;
            this.networkType = NETWORK_TYPE_NONE;
        }
    }

    private void notifyNetworkListeners(){
        ArrayList<NetworkStatusManager.NetworkChangeListener> tempListeners;
        // Listeners are copied under the lock and called outside it, so a callback may register or
        // unregister without concurrent modification of the list.
        synchronized (listeners) {
            tempListeners = new ArrayList<NetworkStatusManager.NetworkChangeListener>(listeners);
        }
        for (NetworkStatusManager.NetworkChangeListener listener : tempListeners) {
            listener.onNetworkStatusChange(this.networkType);
        }
    }
    

    public interface NetworkChangeListener {
        void onNetworkStatusChange(int networkType);
    }
}
