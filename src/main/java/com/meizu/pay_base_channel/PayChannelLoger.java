/*
 * Static logcat helpers that all write under one fixed tag: trace logs at info level, w at warn
 * and e at error, each with overloads that can prefix the channel type and a code.
 */
package com.meizu.pay_base_channel;

import android.util.Log;

/**
 * @brief 日志输出到logcat
 */
public class PayChannelLoger {
    private static final String LOG_TAG = "MzPayChannelLoger";

    public static void trace(String m) {
        trace(null, m);
    }

    public static void trace(String openType, String m) {
        Log.i(LOG_TAG, buildMessage(openType, m));
    }

    public static void trace(String openType, String s, String m) {
        Log.i(LOG_TAG, buildMessageWithCode(openType, s, m));
    }

    public static void w(String m) {
        w(null, m);
    }

    public static void w(String openType, String m) {
        Log.w(LOG_TAG, buildMessage(openType, m));
    }

    public static void w(String openType, String s, String m) {
        Log.w(LOG_TAG, buildMessageWithCode(openType, s, m));
    }

    public static void e(String m) {
        e(null, m);
    }

    public static void e(String openType, String m) {
        Log.e(LOG_TAG, buildMessage(openType, m));
    }

    public static void e(String openType, String s, String m) {
        Log.e(LOG_TAG, buildMessageWithCode(openType, s, m));
    }

    private static String buildMessage(String openType, String m) {
        // With openType "X" and m "ok" this gives "Type : X,ok"; a null openType logs m alone.
        return openType != null ? "Type : " + openType + "," + m : m;
    }

    private static String buildMessageWithCode(String openType, String s, String m) {
        // A null openType drops the code as well: e(null, "500", "fail") logs only "fail".
        return openType != null ? "Type : " + openType + " , code : " + s + " , message : " + m : m;
    }
}
