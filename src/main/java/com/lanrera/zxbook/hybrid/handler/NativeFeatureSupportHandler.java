package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

/**
 * Tells a page whether this program has a native feature: a handler or event registered on the
 * page's hybrid, named by its key.
 */
public class NativeFeatureSupportHandler extends BaseUrlHandler {
    private final Hybrid hybrid;

    public NativeFeatureSupportHandler(Hybrid hybrid) {
        this.hybrid = hybrid;
    }

    @HandlerMethod
    public boolean isSupport(@Parameter("key") String key) {
        return hybrid.hasHandler(key);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.NativeFeatureSupportHandler";
    }
}
