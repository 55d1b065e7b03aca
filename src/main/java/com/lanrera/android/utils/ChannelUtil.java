/*
 * Reads the distribution channel from the manifest meta-data key CHANNEL and answers channel
 * questions from it. Each lookup goes back to the PackageManager. The only thing stored is the
 * first-install channel, which getFirstAppChannel saves on its first call and returns from then
 * on. The is... checks use the Application held by AppUtils, so AppUtils.init must have run first.
 */
package com.lanrera.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's distribution channel, from the manifest meta-data "CHANNEL" ("" when none).
 */
public final class ChannelUtil {
    public interface InitListener {
        void onInitFinish(String channel);
    }

    private ChannelUtil() {
    }

    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data that looks numeric is stored as a number, so String.valueOf
            // turns, for example, an integer channel 123 into "123".
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel of the first install, kept from then on. */
    public static String getFirstAppChannel(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        // null, not an empty string, marks "not stored yet", so an empty channel that was stored
        // once stays stored.
        String first = prefs.getString("first_channel", null);
        if (first == null) {
            first = getAppChannel(context);
            prefs.edit().putString("first_channel", first).apply();
        }
        return first;
    }

    /** The channel is the app's own; no system channel exists apart from it. */
    public static void readSystemChannel(Context context, InitListener listener) {
        // Calls the listener at once, on the calling thread.
        listener.onInitFinish(getAppChannel(context));
    }

    public static boolean isSamsungnz() {
        return "samsungnz".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isZhongXing() {
        return "zhongxing".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizuZg() {
        return "meizuzg".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizu() {
        // A prefix match, so meizuzg also counts as Meizu.
        return getAppChannel(AppUtils.getContext()).startsWith("meizu");
    }

    public static boolean isHuawei() {
        return "huawei".equals(getAppChannel(AppUtils.getContext()));
    }
}
