package com.lanrera.android.stat;

import android.app.Application;
import android.util.Log;

import java.util.Map;

/* Stand-in for the maker's own statistics SDK (its collection server is not here): events and page
   times are logged and nothing is sent. */
public final class ZxStatApi {
    private static final String TAG = "ZxStatApi";

    private ZxStatApi() {
    }

    public static void init(Application application) {
    }

    public static void onEvent(String event, Map<String, String> properties) {
        Log.d(TAG, "event " + event + " " + properties);
    }

    public static void onEventValue(String event, Map<String, String> properties, int value) {
        Log.d(TAG, "event " + event + " " + properties + " value " + value);
    }

    public static void start(String page, Map<String, String> properties) {
        Log.d(TAG, "page start " + page);
    }

    public static void end(String page, Map<String, String> properties) {
        Log.d(TAG, "page end " + page);
    }
}
