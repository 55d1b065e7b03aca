/*
 * Paints its background as a GradientDrawable running from top to bottom between two colours. The
 * constructors apply the default red-to-white pair, and setColors replaces the drawable with a new
 * one.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A background with a top-to-bottom gradient, by default from the theme red to white.
 */
public class LinearGradientView extends View {
    public static final int DEFAULT_START_COLOR = 0xFFE53935;
    public static final int DEFAULT_END_COLOR = 0xFFFFFFFF;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColors(DEFAULT_START_COLOR, DEFAULT_END_COLOR);
    }

    /**
     * A new drawable is built on each call, so a background set earlier is replaced rather than
     * changed.
     */
    public void setColors(int startColor, int endColor) {
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor}));
    }
}
