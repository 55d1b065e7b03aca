/*
 * Tints drawables through the support library: each overload wraps the drawable with
 * DrawableCompat and tints the returned wrapper with one color or a color state list.
 */
package com.meizu.media.ebook.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class TintDrawableUtils {

    /**
     * Callers should use the returned wrapper, because the tint is set on it and not on the
     * argument.
     */
    public static Drawable tintDrawabble(Drawable drawable,int color) {
        Drawable tintDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    public static Drawable tintDrawabble(Drawable drawable, ColorStateList colorList){
        Drawable tintDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tintDrawable, colorList);
        return tintDrawable;
    }
}
