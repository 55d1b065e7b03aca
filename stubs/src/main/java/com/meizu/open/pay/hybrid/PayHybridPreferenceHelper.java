// Stand-in for the Meizu open pay SDK's PayHybridPreferenceHelper: remembers the Last-Modified of the pay
// page config and the version time of the unpacked pay pages.
package com.meizu.open.pay.hybrid;

import android.content.Context;
import android.content.SharedPreferences;

public class PayHybridPreferenceHelper {
    private static final String PREFS = "open_pay_hybrid";

    private PayHybridPreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String readConfigFileModify(Context context) {
        return prefs(context).getString("config_modify", null);
    }

    public static void writeConfigFileModify(Context context, String lastModify) {
        prefs(context).edit().putString("config_modify", lastModify).apply();
    }

    public static long readH5ResourceModify(Context context) {
        return prefs(context).getLong("h5_modify", 0L);
    }

    public static void writeH5ResourceModify(Context context, long lastModify) {
        prefs(context).edit().putLong("h5_modify", lastModify).apply();
    }
}
