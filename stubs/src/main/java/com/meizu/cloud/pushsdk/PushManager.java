// Stand-in for the Meizu push SDK's PushManager: no push service is reachable, so nothing is sent; the
// device gets no push id and the push switch is only kept locally.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {
    static final String PREFS = "mz_push_stand_in";

    private PushManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registration needs the push service; without it no push id is ever handed out. */
    public static void register(Context context, String appId, String appKey) {
        prefs(context).edit().putString("app_id", appId).apply();
    }

    public static void unRegister(Context context, String appId, String appKey) {
        prefs(context).edit().remove("push_id").apply();
    }

    /** The push id the service gave this device, or null (never one here). */
    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    /** Keeps the switch of the given push type (0 notification, 1 pass-through) on this device. */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean on) {
        prefs(context).edit().putBoolean("switch_" + pushType, on).apply();
    }

    public static boolean isPushOn(Context context, int pushType) {
        return prefs(context).getBoolean("switch_" + pushType, true);
    }
}
