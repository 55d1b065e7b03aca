/*
 * Reads SIM state and the operator code through TelephonyManager, using reflection for per-slot
 * and per-subscription calls. getSimOp and getSimOpCode only look at the operator once isSimReady
 * reports slot 0 or slot 1 as ready. Reflective failures are printed and treated as "not ready" or
 * as an empty code.
 */
package com.meizu.open.pay.sdk.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.joor.Reflect;

public class SimUtil {

    /**
     * NONE means there is no ready SIM or no operator code; UNKNOWN means a code that matches none
     * of the listed ones.
     */
    public enum SimOpType {
        NONE, UNKNOWN, CM, CU, CT
    }

    public static SimOpType getSimOp(Context context) {
        SimOpType type = SimOpType.NONE;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (isSimReady(tm)) {
            String operator = getSimOpCode(tm);
            if (!TextUtils.isEmpty(operator)) {
                // Codes are MCC plus MNC strings, and 46000, 46002 and 46007 all map to CM. For
                // example, "46007" yields CM while "46011" yields UNKNOWN.
                if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) { // 00/02/07	中国移动
                    type = SimOpType.CM;
                } else if ("46001".equals(operator)) { // 01	中国联通
                    type = SimOpType.CU;
                } else if ("46003".equals(operator)) { // 03	中国电信
                    type = SimOpType.CT;
                } else {
                    type = SimOpType.UNKNOWN;
                }
            } else {
                type = SimOpType.NONE;
            }
        } else {
            type = SimOpType.NONE;
        }

        return type;
    }

    public static String getSimOpCode(TelephonyManager tm) {
        String simOpCode = "";
        if (isSimReady(tm)) {
            // The default getSimOperator() is tried first. Only when it returns an empty code is
            // the per-subscription variant called, for the subscription in slot 1.
            simOpCode = tm.getSimOperator();
            if (TextUtils.isEmpty(simOpCode)) {
                try {
                    // The subscription id is narrowed from long to int to match the
                    // getSimOperator(int) signature. Whatever the reflective call returns replaces
                    // the empty code.
                    simOpCode = (String) ReflectHelper.invoke(tm, "getSimOperator", new Class[] {int.class}, new Object[] {(int) getSubscriptionId(1)});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return simOpCode;
    }

    public static String getSimOpCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return getSimOpCode(tm);
    }

    public static boolean isSimReady(TelephonyManager tm) {
        // Either slot being ready counts, so a phone with a SIM only in the second slot still
        // reports ready.
        return isSimReady(tm, 0) || isSimReady(tm, 1);
    }

    public static boolean isSimReady(TelephonyManager tm, int slotId) {
        boolean ready = false;
        try {
            // getSimState(int) is called through jOOR reflection. Any exception, such as the
            // method being absent, is printed and leaves ready false.
            int state = (Integer) Reflect.on(tm).call("getSimState", slotId).get();

            ready = TelephonyManager.SIM_STATE_READY == state;
            Log.v("TelephonyManager", "slotId " + slotId + " getSimState " + state);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ready;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return isSimReady(tm);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static long getSubscriptionId(int slotId) {
        long subId = 0;
        try {
            // SubscriptionManager.getSubId(int) is resolved by name through reflection and its
            // first id is taken. 0 is returned when the array is null or empty, or when the call
            // fails.
            int[] subIds = Reflect.on("android.telephony.SubscriptionManager").call("getSubId", slotId).get();
            if (subIds != null && subIds.length > 0) {
                subId = subIds[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }
}
