/*
 * Answers web queries about apps through AppInfoUtils, using the hosting activity as context. The
 * methods without parameters report on the host app by its own package name, and the others take
 * any package name from the page. isPackageInstalled counts a package as installed exactly when
 * AppInfoUtils returns package info for it, so a null result means not installed.
 */
package com.meizu.hybrid.handler;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.sdkcommon.utils.AppInfoUtils;

public class AppInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public String getVersion() {
        final String packageName = mActivity.getPackageName();
        return AppInfoUtils.getPackageVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public int getVersionCode() {
        final String packageName = mActivity.getPackageName();
        return AppInfoUtils.getPackageVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public String getPackageName() {
        return mActivity.getPackageName();
    }

    @HandlerMethod
    public String getPackageVersionName(@Parameter("packageName") String packageName) {
        return AppInfoUtils.getPackageVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public int getPackageVersionCode(@Parameter("packageName") String packageName) {
        return AppInfoUtils.getPackageVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public boolean isPackageInstalled(@Parameter("packageName") String packageName) {
        return AppInfoUtils.getPackageInfo(mActivity, packageName) != null;
    }
}
