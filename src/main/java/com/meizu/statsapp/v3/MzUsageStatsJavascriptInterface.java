/*
 * Exposes two identifiers to JavaScript running in a WebView; each call logs its name, then
 * delegates to the object from UsageStatsProxy3.getInstance() and returns its value unchanged.
 */
package com.meizu.statsapp.v3;

import android.webkit.JavascriptInterface;

import com.meizu.statsapp.v3.utils.log.Logger;

public class MzUsageStatsJavascriptInterface {
    private final String tag = "MzUsageStatsJavascriptInterface";

    public MzUsageStatsJavascriptInterface() {
    }

    /**
     * Returns a new object on every call rather than a shared one.
     */
    public static MzUsageStatsJavascriptInterface getInstance() {
        return new MzUsageStatsJavascriptInterface();
    }

    @JavascriptInterface
    public String getUMID() {
        Logger.d("MzUsageStatsJavascriptInterface", "getUMID");
        return UsageStatsProxy3.getInstance().getUMID();
    }

    @JavascriptInterface
    public String getFlymeUid() {
        Logger.d("MzUsageStatsJavascriptInterface", "getFlymeUid");
        return UsageStatsProxy3.getInstance().getFlymeUID();
    }
}
