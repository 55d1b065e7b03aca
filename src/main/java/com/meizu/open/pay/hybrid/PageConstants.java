/*
 * Collects the parameter keys, page types, start-page paths and JavaScript bridge names shared by
 * the hybrid pages, plus two debug switches read from system properties. Each switch is looked up
 * once and then cached for the life of the process.
 */
package com.meizu.open.pay.hybrid;

import android.content.Context;

import com.meizu.open.pay.sdk.util.SystemProperties;

/**
 * 静态变量封装
 */
public class PageConstants {

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_URL = "url";
    public static final String PARAM_PACKAGE_NAME = "package_name";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_DISPLAY = "display";
    public static final String PARAM_PAGE_LAYER_TYPE = "webViewLayerType";

    public static final String SIGN_RAW_KEY = "SIGN_RAW_KEY_PLACEHOLDER";

    public static final int PAGE_TYPE_FRAGMENT = 0;
    public static final int PAGE_TYPE_ACTIVITY = 1;

    //支付页地址
    public static final String FILE_INIT_PATH = "orderShow/index.html";
    public static final String EXT_FILE_INIT_PATY = "outPay/index.html";

    //自动充值地址
    public static final String URL_AUTO_PAY = "https://pay.vendor.example/html/authorize/index.html";
    public static final String URL_AUTO_PAY_NATIVE = "authorize/html/index.html";

    // 定义的交互接口名称
    public static final String OBJECT_NAME_IN_JS = "androidJs";
    public static final String OBJECT_NAME_IN_ANDROID = "android";

    // page debug
    public static final String PAGE_TAG = "meizu.open.pay.page";
    private static Boolean pageDebug;
    /**
     * A null context returns false without caching, so a later call with a context still reads the
     * property. The first call with a non-null context fixes the value.
     */
    public static boolean isPageDebug(Context context) {
        if (context != null) {
            if (pageDebug == null) pageDebug = SystemProperties.getBoolean(context, PageConstants.PAGE_TAG, false);
            return pageDebug;
        }
        return false;
    }

    //h5 page debug
    public static final String H5_PAGE_TAG = "meizu.open.pay.page.h5";
    private static Boolean h5PageDebug;
    /**
     * Works like isPageDebug but keeps its own cached value, so the two switches are independent.
     */
    public static boolean isH5PageDebug(Context context) {
        if (context != null) {
            if (h5PageDebug == null) h5PageDebug = SystemProperties.getBoolean(context, PageConstants.H5_PAGE_TAG, false);
            return h5PageDebug;
        }
        return false;
    }

}
