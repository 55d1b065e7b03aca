/*
 * Reports this SDK's own version, fixed in code, and looks up the SDK version recorded for another
 * package through SdkVersionData.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

@Keep
public class SdkInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public int getSdkVersionCode() {
        // Both values are hard-coded, so this must change together with getSdkVersionName.
        return 2000001;
    }

    @HandlerMethod
    public String getSdkVersionName() {
        return "2.0.1";
    }

    @HandlerMethod
    public int getPackageSdkVersionCode(@Parameter("packageName") String packageName) {
        // Takes any package name, unlike getSdkVersionCode, which reports only this build.
        return SdkVersionData.getPackageSdkVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public String getPackageSdkVersionName(@Parameter("packageName") String packageName) {
        return SdkVersionData.getPackageSdkVersionName(mActivity, packageName);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SdkInfoUrlHandler";
    }
}
