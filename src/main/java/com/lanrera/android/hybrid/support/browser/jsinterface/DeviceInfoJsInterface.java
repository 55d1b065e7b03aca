/*
 * Lets page JavaScript read device details as strings: IMEI, model, language, country, screen
 * size, firmware type and network type. Each method forwards to DeviceUtils, BrowserUtils or
 * NetworkInfoUtils, using the stored context where the helper needs one.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.hybrid.utils.NetworkInfoUtils;
import com.lanrera.android.utils.device.DeviceUtils;

public class DeviceInfoJsInterface {

    private Context context;

    public DeviceInfoJsInterface(Context context) {
        // Unlike AppJsInterface, the context is stored as passed, so an activity context stays
        // referenced for as long as this bridge lives.
        this.context = context;
    }

    @JavascriptInterface
    public String getIMEI() {
        return DeviceUtils.getIMEI(context);
    }

    @JavascriptInterface
    public String getDeviceModel() {
        return DeviceUtils.getModel();
    }

    @JavascriptInterface
    public String getLanguage() {
        return BrowserUtils.getLanguage(context);
    }

    @JavascriptInterface
    public String getCountry() {
        return BrowserUtils.getCountry(context);
    }

    @JavascriptInterface
    public String getScreenSize() {
        return BrowserUtils.getScreenSize(context);
    }

    @JavascriptInterface
    public String getFirmwareType() {
        return BrowserUtils.getFirwareType(context);
    }

    @JavascriptInterface
    public String getNetworkType() {
        return NetworkInfoUtils.getNetworkType(context);
    }
}
