/*
 * Lets the web page write and read named boolean flags through RedPointManager, synchronously and
 * without callbacks.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.RedPointManager;

public class RedPointUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void set(@Parameter("key") String key, @Parameter("value") boolean value) {
        RedPointManager.getInstance().setBoolean(key, value);
    }

    /**
     * The value is returned directly instead of through a callback; defValue is passed on to
     * RedPointManager.getBoolean.
     */
    @HandlerMethod
    public boolean get(@Parameter("key") String key, @Parameter("defValue") boolean defValue) {
        return RedPointManager.getInstance().getBoolean(key, defValue);
    }

    /**
     * Fixed lookup key, equal to this class's fully qualified name.
     */
    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler";
    }

}
