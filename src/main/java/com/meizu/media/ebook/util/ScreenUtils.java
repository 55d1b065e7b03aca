package com.meizu.media.ebook.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the display a context shows on.
 */
public class ScreenUtils {
    private static float sDensity;
    private static int sDensityDpi;

    /** Reads the density values once more, e.g. after a configuration change. */
    public static void initValues(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sDensity = dm.density;
        sDensityDpi = dm.densityDpi;
    }

    public static float getDensity(Context context) {
        if (sDensity == 0) {
            initValues(context);
        }
        return sDensity;
    }

    public static int getDensityDpi(Context context) {
        if (sDensityDpi == 0) {
            initValues(context);
        }
        return sDensityDpi;
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2Px(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
