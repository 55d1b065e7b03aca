package com.lanrera.android.utils.device;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lanrera.android.utils.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device facts for request headers and ids. The telephony ids (IMEI, IMSI, phone number, serial)
 * and the location are not read: the program asks for no such permission at run time, so they are
 * empty (null for the location). The zx udid is derived from the Android id.
 */
public class DeviceUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAndroidVersion() { return Build.VERSION.RELEASE; }
    public static String getModel() { return Build.MODEL; }
    public static String getDeviceModel() { return Build.MODEL; }
    public static String getBrand() { return Build.BRAND; }
    public static boolean isProductInternational() { return !Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry()); }
    public static String getSN() { return ""; }
    public static String getIMEI(Context context) { return ""; }
    public static String getDefaultIMSI(Context context) { return ""; }
    public static String getDefaultPhoneNumber(Context context) { return ""; }
    public static Location getLocation(Context context) { return null; }

    public static String getSystemLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleStr(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return m.widthPixels + "x" + m.heightPixels;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getGuestDeviceId() {
        return getZxUdid(AppUtils.getContext());
    }

    public static String getZxUdid(Context context) {
        return md5(context.getPackageName() + ":" + getAndroidId(context));
    }

    /**
     * The udid of older versions, made from the Android id alone.
     */
    public static String getCompatZxUdid(Context context) {
        return md5(getAndroidId(context));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
