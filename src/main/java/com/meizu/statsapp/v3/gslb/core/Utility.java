/*
 * Static helpers for network and SIM identification, device identifiers, package and version
 * lookup, RSA signature checks and an IPv4 format test. Device id and serial number are cached
 * once non-null. Package and version name are cached once non-empty, so failed lookups are retried
 * on the next call.
 */
package com.meizu.statsapp.v3.gslb.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meizu.statsapp.v3.gslb.logger.Logger;
import com.meizu.statsapp.v3.utils.reflect.ReflectHelper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Utility {
    static String packageName = "";
    static String versionName = "";

    private static String deviceId;
    private static String serialNumber;

    /**
     * Returns "wifi" for an available Wi-Fi network, and otherwise the SIM operator code, even
     * when the active network isn't mobile.
     */
    public static String getNetworkName(Context context) {
        String name = "";

        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                }
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = Utility.getSimOperator(context);
        }
        return name;
    }

    public static String getDeviceId(Context context) {
        if (deviceId != null) return deviceId;
        try {
            // Uses MzTelephonyManager through reflection, falling back to TelephonyManager only if
            // that call throws.
            deviceId = (String) ReflectHelper.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null);
        } catch (Exception e) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm != null ? tm.getDeviceId() : null;
        }
        return deviceId;
    }

    public static String getSerialNumber() {
        if (serialNumber != null) return serialNumber;
        try {
            // Reads the ro.serialno system property through reflection, using Build.SERIAL only if
            // that throws.
            serialNumber = (String) ReflectHelper.invokeStatic("android.os.SystemProperties", "get", new String[]{"ro.serialno"});
        } catch (Exception e) {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }

    /**
     * key is a Base64 X.509 public key and sign is a Base64 signature, and the trimmed data is
     * verified as UTF-8 bytes with MD5withRSA. Any decoding or crypto exception is logged and
     * reported as false, so a malformed key or signature never reaches the caller.
     */
    public static boolean verifySignature(String data, String sign, String key) {
        boolean flag = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));

            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(data.trim().getBytes("UTF-8"));

            flag = signature.verify(Base64.decode(sign.trim(), Base64.NO_WRAP));
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return flag;
    }

    public static String getSimOperator(Context context) {
        String operator = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = manager.getSimState();
        // Only a READY SIM yields an operator code, and any other state returns an empty string.
        if (state == TelephonyManager.SIM_STATE_READY) {
            operator = manager.getSimOperator();
        }
        return operator;
    }

    public static String getPackageName(Context context) {
        // Empty means not yet loaded, and NameNotFoundException leaves it empty for a later retry.
        if (TextUtils.isEmpty(packageName)) {
            try {
                packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return packageName;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return versionName;
    }

    public static boolean isValidIp(String ip) {
        Pattern ipPattern = Pattern.compile("(([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" +
                "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3})");
        Matcher m = ipPattern.matcher(ip);
        return m.matches();
    }
}
