/*
 * Exposes the device serial number from DeviceUtils.getSN to page JavaScript; that call does not
 * use the stored context.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.utils.device.DeviceUtils;

public class SerialNumberJsInterface {
    private Context context;

    public SerialNumberJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getSN() {
        return DeviceUtils.getSN();
    }
}
