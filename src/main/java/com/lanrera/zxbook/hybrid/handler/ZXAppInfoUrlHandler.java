/*
 * Gives the page fixed version name and version code values, which override the base app info
 * handler.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;

public class ZXAppInfoUrlHandler extends AppInfoUrlHandler {
    @Override
    @HandlerMethod
    public String getVersion() {
        return "6.1.732";
    }

    @Override
    @HandlerMethod
    public int getVersionCode() {
        return 6001732;
    }
}
