/*
 * Decides whether the installed video app can handle a request by checking that every bit of the
 * caller's "cpSource" value is also set in an integer from that app's manifest meta-data.
 */
package com.meizu.hybrid.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class VideoSupport {
    public static final String PACKAGE_NAME = "com.meizu.media.video";

    /**
     * Any failure, such as the package not being installed or having no meta-data, yields 0.
     */
    private static int getSupportSdkVersion(Context context) {
        int target = 0;
        try {
            target = context.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA).metaData.getInt("com.meizu.media.video.support_sdk_cp");
        } catch (Exception e) {
        }
        return target;
    }

    public static boolean support(Context context, Intent intent) {
        int source;
        // View intents carry the source as a URI query parameter, while other intents carry it as
        // an int extra that defaults to 0.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            source = Integer.valueOf(intent.getData().getQueryParameter("cpSource")).intValue();
        } else {
            source = intent.getIntExtra("cpSource", 0);
        }
        // A bitmask subset test: meta-data 6 with source 2 gives 6 & 2 = 2, so true; source 1
        // gives 0, so false; source 0 always passes.
        return (getSupportSdkVersion(context) & source) == source;
    }
}
