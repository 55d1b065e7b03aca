package com.lanrera.android.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lanrera.android.utils.AppUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device. Telephony ids (IMEI, IMSI, SN, number) and the location are device
 * services the app does not read: they are null. The app's own id (zx udid) is made once and kept.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getIMEI(Context context) {
        return null;
    }

    public static String getDeviceId(Context context) {
        return getIMEI(context);
    }

    public static String getDefaultIMSI(Context context) {
        return null;
    }

    public static String getDefaultPhoneNumber(Context context) {
        return null;
    }

    public static String getSN() {
        return null;
    }

    public static Location getLocation(Context context) {
        return null;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's id of this install, made once and kept. */
    public static synchronized String getZxUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String udid = prefs.getString("zx_udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("zx_udid", udid).apply();
        }
        return udid;
    }

    public static String getCompatZxUdid(Context context) {
        return getZxUdid(context);
    }

    /** The id a guest account is bound to: the android id, else the zx udid. */
    public static String getGuestDeviceId() {
        String id = getAndroidId(AppUtils.getContext());
        return id != null ? id : getZxUdid(AppUtils.getContext());
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** width*height in pixels. */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getSystemLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleStr(Context context) {
        return Locale.getDefault().toString();
    }

    public static boolean isProductInternational() {
        return false;
    }
}
