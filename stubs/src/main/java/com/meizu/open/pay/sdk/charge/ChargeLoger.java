// Stand-in for the Meizu open pay SDK's ChargeLoger: pay log lines to the Android log.
package com.meizu.open.pay.sdk.charge;

import android.util.Log;

public class ChargeLoger {
    private static final String TAG = "OpenPay";

    private ChargeLoger() {
    }

    public static void trace(String msg) {
        Log.d(TAG, msg);
    }

    public static void trace(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
