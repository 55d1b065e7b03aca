/*
 * Returns device identifiers and build details to the page: phone and subscriber identifiers and
 * the serial via DeviceUtils, and the SDK level, release string and display build string from
 * Build.VERSION and Build.
 */
package com.lanrera.android.hybrid.handler;

import android.os.Build;
import android.support.annotation.Keep;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.utils.device.DeviceUtils;

@Keep
public class DeviceInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public String getIMEI() {
        return DeviceUtils.getIMEI(mActivity);
    }

    @HandlerMethod
    public String getSN() {
        return DeviceUtils.getSN();
    }

    @HandlerMethod
    public String getModel() {
        return DeviceUtils.getModel();
    }

    @HandlerMethod
    public int getAndroidSdkLevel() {
        // Returns the API level as an int, while getAndroidVersion returns the release string.
        return Build.VERSION.SDK_INT;
    }

    @HandlerMethod
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @HandlerMethod
    public String getFlymeVersion() {
        // Returns Build.DISPLAY, the displayed build ID string, whatever firmware is installed.
        return Build.DISPLAY;
    }

    @HandlerMethod
    public String getDefaultIMSI() {
        return DeviceUtils.getDefaultIMSI(mActivity);
    }

    @HandlerMethod
    public String getDefaultPhoneNumber() {
        return DeviceUtils.getDefaultPhoneNumber(mActivity);
    }

    @HandlerMethod
    public String getZxUdid(){
        return DeviceUtils.getZxUdid(mActivity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DeviceInfoUrlHandler";
    }
}
