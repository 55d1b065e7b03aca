/*
 * init sets a static volatile flag and logs once, so later calls do nothing. isExcludedFromTrack
 * returns true only for a JgWakedActivity, and logs when it does.
 */
package com.lanrera.zxbook.common.actsdk;

import android.app.Activity;
import android.content.Context;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.push.JgWakedActivity;

public class ActSdkInitializer {
    private static volatile boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            Logger.d("ActSdkInitializer", "act init.");
        }
    }

    public static boolean isExcludedFromTrack(Activity activity) {
        boolean isJg = activity instanceof JgWakedActivity;
        if (isJg) {
            Logger.d("ActSdkInitializer", "exclude track:" + (isJg ? "f" : "jg"));
        }
        return isJg;
    }
}
