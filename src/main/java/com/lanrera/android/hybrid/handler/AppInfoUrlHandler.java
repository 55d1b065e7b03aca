/*
 * Answers the page's questions about installed apps using PackageUtil: the version name and code
 * of the host app or of any package by name, and whether a package is installed.
 */
package com.lanrera.android.hybrid.handler;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.PackageUtil;

/**
 * 应用信息
 */
@Keep
public class AppInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public String getVersion() {
        // Uses the host app's own package name, so these two calls are the per-package lookups
        // applied to this app.
        String packageName = mActivity.getPackageName();
        return PackageUtil.getPackageVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public int getVersionCode() {
        String packageName = mActivity.getPackageName();
        return PackageUtil.getPackageVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public String getPackageName() {
        return mActivity.getPackageName();
    }

    @HandlerMethod
    public String getPackageVersionName(@Parameter("packageName") String packageName) {
        return PackageUtil.getPackageVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public int getPackageVersionCode(@Parameter("packageName") String packageName) {
        return PackageUtil.getPackageVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public boolean isPackageInstalled(@Parameter("packageName") String packageName) {
        // A package counts as installed when PackageUtil returns package info; any null result
        // counts as not installed.
        return PackageUtil.getPackageInfo(mActivity, packageName) != null;
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler";
    }
}
