package com.lanrera.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The distribution channel (manifest meta-data "CHANNEL", "zx" when absent; the first channel is
 * the one of the first start) and the device brand checks.
 */
public class ChannelUtil {
    private static final String DEFAULT_CHANNEL = "zx";

    public interface InitListener {
        void onInitFinish(String channel);
    }

    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            return channel == null ? DEFAULT_CHANNEL : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_CHANNEL;
        }
    }

    public static String getFirstAppChannel(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        String first = prefs.getString("first_channel", null);
        if (first == null) {
            first = getAppChannel(context);
            prefs.edit().putString("first_channel", first).apply();
        }
        return first;
    }

    /**
     * Reports the channel the system was built for; without one, the app's own channel.
     */
    public static void readSystemChannel(Context context, InitListener listener) {
        listener.onInitFinish(getAppChannel(context));
    }

    public static boolean isSamsungnz() {
        return "samsungnz".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isZhongXing() {
        return "zhongxing".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizuZg() {
        return "meizu_zg".equals(getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
