/*
 * Gathers screen measures and window look changes: pixel sizes from the display metrics,
 * dp-to-pixel conversion, a dialog width of nine tenths of the screen, the full-screen window
 * flag, and status and navigation bar colours and icon mode. Every call reads the current metrics,
 * so results follow rotation.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, dp conversion, status/navigation bar colours and full screen.
 */
public class ScreenUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Dialogs take 90 % of the screen width.
     */
    public static int getDialogWidth(Context context) {
        // Multiplies before dividing so no precision is lost early, e.g. 1080 px gives 972 px.
        return getScreenWidth(context) * 9 / 10;
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtils.getStatusBarHeight(activity);
    }

    public static boolean isFullScreen(Activity activity) {
        // True only while this window has FLAG_FULLSCREEN; the status bar hidden by other means is
        // not detected.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    public static void setStatusBarLightMode(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // A light status bar means dark icons; only that one bit changes, and the other system UI
        // flags are kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
