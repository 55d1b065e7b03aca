package com.meizu.hybrid.handler;

import com.meizu.hybrid.DebugHybrid;
import com.meizu.hybrid.handler.base.BaseUrlHandler;
import com.meizu.hybrid.method.HandlerMethod;
import com.meizu.hybrid.method.Parameter;

public class DebugUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void toggleDebug(@Parameter("debug") int flag) {
        DebugHybrid.setLogSwitch(mWebView, flag != 0);
    }

}
