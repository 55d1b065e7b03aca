package com.lanrera.zxbook.utils.device;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;

/**
 * This device's model and id, as the program's requests name it.
 */
public class DeviceInfo {
    public static String getModel() {
        return DeviceUtils.getModel();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(AppUtils.getContext());
    }
}
