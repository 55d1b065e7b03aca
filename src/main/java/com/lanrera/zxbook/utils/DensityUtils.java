package com.lanrera.zxbook.utils;

import android.util.DisplayMetrics;

import com.lanrera.android.utils.AppUtils;

/**
 * Scales sizes laid out for a 360 dp wide screen to the short side of this screen.
 */
public class DensityUtils {

    public static int scale(int px) {
        DisplayMetrics dm = AppUtils.getContext().getResources().getDisplayMetrics();
        float shortSideDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return Math.round(px * shortSideDp / 360f);
    }

    public static int scaleForDensity(float px) {
        return scale(Math.round(px));
    }

    public static int adjustPadding(int px) {
        return scale(px);
    }
}
