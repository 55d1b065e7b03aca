/*
 * Switches hybrid debug logging for this WebView from web code: zero turns it off, and any other
 * flag, such as 2 or -1, turns it on.
 */
package com.meizu.hybrid.handler;

import com.meizu.compaign.hybrid.DebugHybrid;
import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;

public class DebugUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void toggleDebug(@Parameter("debug") int flag) {
        DebugHybrid.setLogSwitch(mWebView, flag != 0);
    }

}
