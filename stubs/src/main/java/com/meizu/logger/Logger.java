// Stand-in for the Meizu logger: writes to the Android log under one tag.
package com.meizu.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "MzDynamic";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
