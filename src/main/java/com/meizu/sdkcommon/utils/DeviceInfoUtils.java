/*
 * Collects device identifiers and build traits, preferring vendor sources reached through
 * ReflectHelper or SystemProperties and falling back to standard Build or TelephonyManager values.
 * Results are kept in static fields so repeat calls skip the lookups. The synchronized getters
 * share the class lock. getModel calls isFlymeRom while holding it, which works because the lock
 * is reentrant.
 */
package com.meizu.sdkcommon.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class DeviceInfoUtils {

    private static String imei;
    private static String sn;
    private static String model;
    private static String systemVersion;
    /**
     * Boxed so that null means not yet known. It stays null after a failed lookup, so the next
     * call retries.
     */
    private static Boolean flymeRom;
    private static Boolean productInternational;
    public static final String TAG = DeviceInfoUtils.class.getSimpleName();

    private DeviceInfoUtils() {
        // Throws even when reached through reflection, so the class is never instantiated.
        throw new AssertionError();
    }

    public static synchronized String getSN(Context context){
        // Only null triggers a read, so an empty serial is cached as well. The log reports whether
        // a serial is present, never its value.
        if (sn == null){
            sn = SystemProperties.get(context,"ro.serialno");
        }
        Log.e(TAG,"Get Mz Device SN " + (TextUtils.isEmpty(sn) ? "empty" : "available"));
        return sn;
    }

    public static synchronized String getModel(){
        if(TextUtils.isEmpty(model)){
            if (isFlymeRom()){
                model = Build.MODEL;
            }else{
                try{
                    model = (String) ReflectHelper.getStaticField("android.os.BuildExt", "MZ_MODEL");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // model cannot be null here because isEmpty was checked first. For example, "UNKNOWN"
            // lowercases to "unknown" and is replaced by Build.MODEL.
            if (TextUtils.isEmpty(model) || model.toLowerCase().equals("unknown")){
                Log.e(TAG,"get Mz Device Model returns null or UNKNOWN");
                model = Build.MODEL;
            }
        }
        return model;
    }

    public static synchronized String getIMEI(Context context){
        if (TextUtils.isEmpty(imei)){
            try {
                imei = (String)ReflectHelper.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The value is cached only when non-empty, so a device with no id repeats both lookups
            // on every call. The TelephonyManager call sits outside the try, so its exceptions
            // reach the caller.
            if(TextUtils.isEmpty(imei)){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        }
        Log.e(TAG,"Get Mz Device IMEI " + (TextUtils.isEmpty(imei) ? "empty" : "available"));
        return imei;
    }

    public static synchronized boolean isFlymeRom(){
        if (flymeRom != null){
            return flymeRom.booleanValue();
        }else{
            try{
                // A null result fails on unboxing and lands in the catch, which returns false
                // without caching.
                flymeRom = ((Boolean) ReflectHelper.invokeStatic("android.os.BuildExt",
                        "isFlymeRom", null)).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
                return flymeRom.booleanValue();
            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static synchronized boolean isProductInternational(){
        if (productInternational != null ){
            return productInternational.booleanValue();
        }else{
            try {
                productInternational = ((Boolean)ReflectHelper.invokeStatic("android.os.BuildExt",
                        "isProductInternational",null)).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
                return productInternational.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    
    /**
     * Unlike the getters above, this method is not synchronized. A null property keeps the old
     * value. When nothing is stored, Build.DISPLAY is returned and the lookup is retried on the
     * next call.
     */
    public static String getSystemVersion(Context context) {
        try {
            if (TextUtils.isEmpty(systemVersion)) {
                String temp = SystemProperties.get(context, "ro.build.mask.id");
                if (temp != null) {
                    systemVersion = temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(systemVersion) ? Build.DISPLAY : systemVersion;
    }
}
