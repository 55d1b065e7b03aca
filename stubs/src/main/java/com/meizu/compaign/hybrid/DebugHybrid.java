// Stand-in for the Meizu campaign hybrid library's DebugHybrid (missing from the in-tree library): logs the
// traffic between a web page and the app while its log switch is on (a page may turn it off); errors always.
package com.meizu.compaign.hybrid;

import android.util.Log;
import android.webkit.WebView;

public class DebugHybrid {
    private static final String TAG = "Hybrid";
    private static boolean sLogSwitch = true;

    private DebugHybrid() {
    }

    public static void setLogSwitch(WebView webView, boolean on) {
        sLogSwitch = on;
    }

    public static void log(WebView webView, String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (sLogSwitch) Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
