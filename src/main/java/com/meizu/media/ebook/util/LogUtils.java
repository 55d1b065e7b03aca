/*
 * Four thin wrappers over android.util.Log, one per level, all writing under one fixed tag.
 */
package com.meizu.media.ebook.util;

import android.util.Log;

/**
 * The program's log: every message goes to logcat under one tag.
 */
public class LogUtils {
    private static final String TAG = "EBook";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
