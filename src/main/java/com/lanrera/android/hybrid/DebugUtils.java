package com.lanrera.android.hybrid;

import android.os.Build;
import android.webkit.WebView;

import com.lanrera.android.logger.Logger;

/**
 * Debugging of the web pages: the WebView's remote debugging and the bridge's log.
 */
public final class DebugUtils {
    private static boolean debug;

    private DebugUtils() {
    }

    public static void setDebugEnabled(WebView webView, boolean enabled) {
        debug = enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public static void log(String tag, String message) {
        if (debug) {
            Logger.d(tag, message);
        }
    }
}
