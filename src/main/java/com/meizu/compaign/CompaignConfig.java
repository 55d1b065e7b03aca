/*
 * Holds process-wide static settings that the setters overwrite and the getters return;
 * FloatWidget, for one, checks isFloatWidgetEnabled before each open attempt.
 */
package com.meizu.compaign;

public class CompaignConfig {

    /**
     * Push and the float widget start enabled, and the two icon resource ids below stay 0 until a
     * setter runs.
     */
    private static boolean pushEnabled = true;
    private static int statusIconRsid = 0;
    private static int notifyIconRsid = 0;
    private static boolean floatWidgetEnabled = true;

    public static void setPushEnabled(boolean pushEnabled) {
        CompaignConfig.pushEnabled = pushEnabled;
    }

    public static void setNotifyIconRsid(int notifyIconRsid) {
        CompaignConfig.notifyIconRsid = notifyIconRsid;
    }

    public static void setStatusIconRsid(int statusIconRsid) {
        CompaignConfig.statusIconRsid = statusIconRsid;
    }

    public static void setFloatWidgetEnabled(boolean floatWidgetEnabled) {
        CompaignConfig.floatWidgetEnabled = floatWidgetEnabled;
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    public static int getNotifyIconRsid() {
        return notifyIconRsid;
    }

    public static int getStatusIconRsid() {
        return statusIconRsid;
    }

    public static boolean isFloatWidgetEnabled() {
        return floatWidgetEnabled;
    }
}
