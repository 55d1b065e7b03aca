/*
 * Umeng's own agent records these calls and reports them for analytics.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/* Stand-in for the Umeng analytics SDK (not served): records and sends nothing. */
public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) { }
    public static void onEvent(Context context, String event) { }
    public static void onEvent(Context context, String event, Map<String, String> params) { }
    public static void onEventValue(Context context, String event, Map<String, String> params, int value) { }
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
}
