/*
 * Reports device details to web code. IMEI, serial number, model and system version come from
 * DeviceInfoUtils, with the activity as context where needed. The SDK level is read straight from
 * Build.VERSION.SDK_INT.
 */
package com.meizu.hybrid.handler;

import android.os.Build;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.sdkcommon.utils.DeviceInfoUtils;

public class DeviceInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public String getIMEI() {
        return DeviceInfoUtils.getIMEI(mActivity);
    }

    @HandlerMethod
    public String getSN() {
        return DeviceInfoUtils.getSN(mActivity);
    }

    @HandlerMethod
    public String getModel() {
        return DeviceInfoUtils.getModel();
    }

    @HandlerMethod
    public int getAndroidSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    @HandlerMethod
    public String getFlymeVersion() {
        return DeviceInfoUtils.getSystemVersion(mActivity);
    }
}
