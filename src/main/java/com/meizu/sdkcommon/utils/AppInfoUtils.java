/*
 * Looks up installed package metadata through PackageManager and reduces it to a version name or
 * code, with defaults when the package is absent.
 */
package com.meizu.sdkcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    public static PackageInfo getPackageInfo(Context context,String packageName){
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        // Flag 0 requests no extra details, and a NameNotFoundException for a missing package is
        // swallowed, so callers get null.
        try {
            pi = pm.getPackageInfo(packageName,0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi;
    }

    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        return null == pi ?  "" : pi.versionName;
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo pi = getPackageInfo(context, packageName);
        return null == pi ?  0 : pi.versionCode;
    }

}
