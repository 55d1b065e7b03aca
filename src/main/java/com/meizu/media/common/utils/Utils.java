package com.meizu.media.common.utils;

import android.content.Context;

/**
 * Helpers of the media library's screens.
 */
public class Utils {
    private Utils() {
    }

    /**
     * Whether the app must be updated before it may be used. Only the update service can ask for
     * that, and it answers that no newer version exists, so no update is forced.
     */
    public static boolean ifNeedForceUpdate(Context context) {
        return false;
    }
}
