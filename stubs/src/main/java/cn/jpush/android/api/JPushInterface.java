package cn.jpush.android.api;

import android.content.Context;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public final class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, whereas JPush's init starts its push service and registers the device.
     */
    public static void init(Context context) {
    }

    public static void stopCrashHandler(Context context) {
    }

    /** No registration id: the device is never registered. */
    public static String getRegistrationID(Context context) {
        // Empty here; JPush gives the id once the device is registered.
        return "";
    }
}
