/*
 * Reports the hybrid SDK's version to web code as fixed values, the code 2001 and the name
 * "2.0.01".
 */
package com.meizu.hybrid.handler;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;

public class SdkInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public int getSdkVersionCode() {
        return 2001;
    }

    @HandlerMethod
    public String getSdkVersionName() {
        return "2.0.01";
    }
}
