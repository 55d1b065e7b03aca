/*
 * Sets or clears the light-status-bar flag on the window's decor view, so the system draws dark or
 * light status bar icons; the Activity overload just passes on its window.
 */
package com.meizu.media.ebook.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches the status bar icons between dark (for light backgrounds) and light.
 */
public class StatusbarColorUtils {
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        setStatusBarDarkIcon(activity.getWindow(), dark);
    }

    public static void setStatusBarDarkIcon(Window window, boolean dark) {
        // The flag exists only from API 23 (M), so older systems and a null window are left
        // untouched.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only this one bit changes; other system UI flags already set are kept.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
