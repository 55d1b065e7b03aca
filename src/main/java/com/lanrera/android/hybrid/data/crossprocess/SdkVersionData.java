/*
 * Reads bridge version meta-data from another installed package through the PackageManager. Both
 * getters share one lookup that yields null for an unknown package, for missing meta-data or for a
 * missing key.
 */
package com.lanrera.android.hybrid.data.crossprocess;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The bridge version another app declares in its manifest meta-data (hybrid_sdk_version_code /
 * _name); -1 and "" when it declares none or is not installed.
 */
public final class SdkVersionData {
    private SdkVersionData() {
    }

    private static Object meta(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getPackageSdkVersionCode(Context context, String packageName) {
        Object value = meta(context, packageName, "hybrid_sdk_version_code");
        // Only an Integer value counts; a value of another type, such as text, gives -1.
        return value instanceof Integer ? (Integer) value : -1;
    }

    public static String getPackageSdkVersionName(Context context, String packageName) {
        Object value = meta(context, packageName, "hybrid_sdk_version_name");
        // Any stored value is turned into text with String.valueOf, so a float 1.5 reads as "1.5".
        return value == null ? "" : String.valueOf(value);
    }
}
