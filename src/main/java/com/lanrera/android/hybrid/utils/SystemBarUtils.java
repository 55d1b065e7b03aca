/*
 * Applies the page's requests to the activity window. System UI visibility bits are changed on the
 * decor view through one read-modify-write helper, and window colours and flags are set directly.
 * Each public method first checks the API level that introduced its feature and does nothing on
 * older releases.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar looks asked for by the web pages.
 */
public final class SystemBarUtils {
    private SystemBarUtils() {
    }

    /**
     * Reads the current bits and sets or clears only the given ones, so other looks stay. For
     * example, with LAYOUT_STABLE already set, turning the light status bar on keeps
     * LAYOUT_STABLE.
     */
    private static void flag(Activity activity, int flag, boolean on) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    /** Dark status bar icons on a light page. */
    public static void setDarkStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag makes the icons dark, so dark=true sets it.
            flag(activity, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
        }
    }

    public static void setDarkNavigationIcon(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flag(activity, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, dark);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    /** A see-through status bar the page draws under. */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would draw its own scrim over the transparent colour;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // The layout flags let content extend under the status bar, and stable keeps the
            // insets the same whether the bars show or not.
            flag(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        }
    }
}
