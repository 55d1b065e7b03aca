// Stand-in for the Meizu campaign hybrid library's DebugHybrid (missing from the in-tree library): logs the
// traffic between a web page and the app.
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
