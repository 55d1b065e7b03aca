package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

/**
 * Tells a page whether this program has a native feature: a handler or event, named by its key
 * (the handler keys are their class names).
 */
public class NativeFeatureSupportHandler extends BaseUrlHandler {

    @HandlerMethod
    public boolean isSupport(@Parameter("key") String key) {
        try {
            Class.forName(key);
            return true;
        } catch (ClassNotFoundException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.NativeFeatureSupportHandler";
    }
}
