// Stand-in for the Meizu SDK-common SystemProperties: a system property (android.os.SystemProperties is
// hidden, so it is called by reflection); null when it cannot be read.
package com.meizu.sdkcommon.utils;

import android.content.Context;

public class SystemProperties {
    private SystemProperties() {
    }

    public static String get(Context context, String key) {
        try {
            return (String) ReflectHelper.invokeStatic("android.os.SystemProperties", "get",
                    new Class<?>[]{String.class}, new Object[]{key});
        } catch (Exception e) {
            return null;
        }
    }
}
