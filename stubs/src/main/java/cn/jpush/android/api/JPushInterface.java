package cn.jpush.android.api;

import android.content.Context;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public final class JPushInterface {
    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void stopCrashHandler(Context context) {
    }

    /** No registration id: the device is never registered. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
