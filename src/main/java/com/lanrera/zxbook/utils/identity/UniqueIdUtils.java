package com.lanrera.zxbook.utils.identity;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;

/**
 * The id this install sends as unique_id: the app's own id of the device.
 */
public final class UniqueIdUtils {
    private UniqueIdUtils() {
    }

    public static String getUniqueId() {
        return DeviceUtils.getZxUdid(AppUtils.getContext());
    }
}
