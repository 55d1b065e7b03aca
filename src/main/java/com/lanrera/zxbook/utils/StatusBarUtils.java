/*
 * Reads the status bar height from the platform's dimension resource and changes the bar's look
 * through system UI flags and window colours. The nested ImmersiveUtil does the work: immersive
 * layout lets content draw under a transparent bar, and all the icon-mode setters toggle one flag,
 * with true giving dark icons. setDarkStatusBar on the outer class forwards there too.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar height and look. "Dark" status bar means dark icons on a light bar.
 */
public class StatusBarUtils {
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's own dimen by name; gives 0 when no such resource exists.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setDarkStatusBar(Activity activity, boolean dark) {
        // Here dark means dark icons, so true sets the light status bar flag.
        ImmersiveUtil.setLightStatusBar(activity, dark);
    }

    public static class ImmersiveUtil {
        public static boolean isSupported() {
            // Dark status bar icons arrive with API 23 (M), which this checks.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        /**
         * Lets the content draw under a transparent status bar.
         */
        public static void setImmersive(Activity activity) {
            setImmersive(activity, true);
        }

        public static void setImmersive(Activity activity, boolean immersive) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // LAYOUT_STABLE keeps the insets fixed as bars show and hide; LAYOUT_FULLSCREEN places
            // the content under the status bar.
            int layout = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decor.setSystemUiVisibility(immersive ? flags | layout : flags & ~layout);
            // Only entering sets a colour; on leaving, the layout flags are cleared and the bar
            // keeps whatever colour it has.
            if (immersive) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
            Window window = activity.getWindow();
            // False changes nothing.
            if (translucent) {
                // The window paints the bar background only with this flag, so the transparent
                // colour takes effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        public static void setStatusBarColor(Activity activity, int color) {
            activity.getWindow().setStatusBarColor(color);
        }

        public static void setLightStatusBar(Activity activity, boolean light) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        /**
         * This and the next two methods are other names for setLightStatusBar: true gives dark
         * icons.
         */
        public static void setDarkMode(Activity activity, boolean dark) {
            setLightStatusBar(activity, dark);
        }

        public static void setStatusBarDarkMode(Activity activity, boolean dark) {
            setLightStatusBar(activity, dark);
        }

        public static void setStatusBarMode(Activity activity, boolean dark) {
            setLightStatusBar(activity, dark);
        }
    }
}
