// Missing piece of the in-tree Meizu campaign hybrid library (stand-in): logs the traffic between a web
// page and the app.
package com.meizu.compaign.hybrid;

import android.util.Log;
import android.webkit.WebView;

public class DebugHybrid {
    private static final String TAG = "Hybrid";

    private DebugHybrid() {
    }

    public static void log(WebView webView, String message) {
        Log.d(TAG, message);
    }
}
