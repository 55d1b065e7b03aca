/*
 * Lets the page switch debug mode for its WebView through DebugUtils; any nonzero value enables it
 * and only 0 disables it, so 2 or -1 also enable it.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.DebugUtils;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

@Keep
public class DebugUrlHandler extends BaseUrlHandler {
    @HandlerMethod
    public void toggleDebug(@Parameter("debug") int debug) {
        DebugUtils.setDebugEnabled(mWebView, debug != 0);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DebugUrlHandler";
    }
}
