/*
 * Looks up colours, strings, dimensions and drawables through the application context, so results
 * follow the application's configuration and theme rather than any activity's. Several methods are
 * other names for the same lookup.
 */
package com.lanrera.zxbook.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lanrera.android.utils.AppUtils;

/**
 * Resource lookups through the application context.
 */
public class ResourceUtils {
    /**
     * The boxed result is unboxed by getColorValue; ContextCompat picks the call that fits the
     * running API level.
     */
    public static Integer getColor(int resId) {
        return ContextCompat.getColor(AppUtils.getContext(), resId);
    }

    public static int getColorValue(int resId) {
        return getColor(resId);
    }

    public static Drawable getColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static String getString(int resId) {
        return AppUtils.getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return AppUtils.getContext().getString(resId, args);
    }

    /**
     * Same as getString with arguments: the resource's format placeholders are filled from args.
     */
    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    /**
     * The raw dimension in pixels as a float, without rounding.
     */
    public static float getDimension(int resId) {
        return AppUtils.getContext().getResources().getDimension(resId);
    }

    public static int getDimen(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int px(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int toPx(int resId) {
        return getDimensionPixelSize(resId);
    }

    /**
     * Rounds to whole pixels, and a non-zero size gives at least 1 px; getDimen, px and toPx all
     * end up here.
     */
    public static int getDimensionPixelSize(int resId) {
        return AppUtils.getContext().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        // Resolves with the application context's theme, so theme attributes inside the drawable
        // take the app theme's values.
        return ContextCompat.getDrawable(AppUtils.getContext(), resId);
    }
}
