/*
 * Holds process-wide SDK settings in public static fields and exposes accessors that read values
 * from AdSupport. initialize() calls AdSupport.load, and each lookup method passes an index and a
 * key to AdSupport.get, then casts the result to String.
 */
package com.velrizo.sdk.config;

import android.content.Context;
import com.velrizo.sdk.core.common.ad.support.AdSupport;

public final class SdkConfig {
    /**
     * Sixteen public mutable slots, each starting as an empty string, shared by every caller.
     */
    public static String settingValue0 = "";
    public static String settingValue1 = "";
    public static String settingValue2 = "";
    public static String settingValue3 = "";
    public static String settingValue4 = "";
    public static String settingValue5 = "";
    public static String settingValue6 = "";
    public static String settingValue7 = "";
    public static String settingValue8 = "";
    public static String settingValue9 = "";
    public static String settingValue10 = "";
    public static String settingValue11 = "";
    public static String settingValue12 = "";
    public static String settingValue13 = "";
    public static String settingValue14 = "";
    public static String settingValue15 = "";
    public static Context context;
    public static Boolean initialized = false;

    public static void initialize() {
        // It takes no parameters, so every call passes AdSupport the same arguments.
        AdSupport.load("", new int[]{});
    }

    // Each lookup resolves a stored string by index and key from AdSupport.
    public static String lookupSetting0() {
        // The String cast is checked at runtime, so a non-String result throws ClassCastException,
        // while a null result is returned as is.
        return (String) AdSupport.get(0, 0);
    }

    public static String lookupSetting1() {
        return (String) AdSupport.get(1, 0);
    }

    public static String lookupSetting2() {
        return (String) AdSupport.get(2, 0);
    }

    public static String lookupSetting3() {
        // The key does not track the index: indices 0 to 2 share key 0, and 3, 5 and 6 use keys 1,
        // 2 and 3.
        return (String) AdSupport.get(3, 1);
    }

    public static String lookupSetting5() {
        return (String) AdSupport.get(5, 2);
    }

    public static String lookupSetting6() {
        return (String) AdSupport.get(6, 3);
    }

}
