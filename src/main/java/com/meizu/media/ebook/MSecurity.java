/*
 * Serves fixed strings held in a native library, looked up by index. Loading the class loads the
 * library, and each getter calls the native getAt with a Context and its own index from 0 to 10.
 * init() does nothing except force that class load to happen early.
 */
package com.meizu.media.ebook;

import android.content.Context;

/**
 * 密文字符串查询
 * Example:
 *         MSecurity.init();
 */
public final class MSecurity {
    static {
        // Runs once, when the class initializes. If the library cannot be loaded, initialization
        // fails with an UnsatisfiedLinkError and every getter becomes unusable.
        System.loadLibrary("com_meizu_media_ebook_security");
    }

    /**
     * 初始化加载字符串库
     */
    public static void init() {
        // Calling any static method triggers the static initializer; this print has no further
        // effect.
        System.out.println("Hello, MSecurity!");
    }

    /**
     * 广告中使用的APIKey
     */
    public static String getAdvertiseKey(Context context) {
        return getAt(context, 0);
    }

    /**
     * 百度语音识别中使用的key
     */
    public static String getBaiduVoiceApiKey(Context context){
        return getAt(context,1);
    }

    /**
     * 百度语音识别中使用的secret key
     */
    public static String getBaiduVoiceApiSecretKey(Context context){
        return getAt(context,2);
    }

    /**
     * 百度语音识别中使用的APPId
     */
    public static String getBaiduVoiceAppId(Context context){
        return getAt(context,3);
    }

    public static String getCK(Context context){
        return getAt(context,4);
    }

    /**
     * 当当使用的encryKey
     */
    public static String getDangEncryKey(Context context){
        return getAt(context,5);
    }

    /**
     * 当当Dev环境使用的encryKey
     */
    public static String getDangEncryKeyDev(Context context){
        return getAt(context,6);
    }

    /**
     * 当当使用的saleID
     */
    public static String getDangSaleID(Context context){
        return getAt(context,7);
    }

    /**
     * 当当Dev环境使用的saleID
     */
    public static String getDangSaleIDDev(Context context){
        return getAt(context,8);
    }

    public static String getSK(Context context){
        return getAt(context,9);
    }

    public static String getSSK(Context context){
        return getAt(context,10);
    }

    /**
     * Declared synchronized on the class, so getter calls from different threads reach the native
     * code one at a time.
     */
    public static synchronized native String getAt(Context context, int index);
}
