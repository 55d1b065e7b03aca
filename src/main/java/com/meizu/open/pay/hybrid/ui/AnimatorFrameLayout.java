/*
 * Maps a size multiple to a pixel x or y position in the setters, and divides the position back by
 * the size in the getters. Both directions fall back to 0 while the view has no size.
 */
package com.meizu.open.pay.hybrid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Exposes the view position as a fraction of its size (yFraction, xFraction) for property animators.
 */
public class AnimatorFrameLayout extends FrameLayout {
    public AnimatorFrameLayout(Context context) {
        super(context);
    }

    public AnimatorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getYFraction() {
        final int height = getHeight();
        // Example: y 50 with a height of 200 gives 0.25; a zero height returns 0 instead of
        // dividing by zero.
        if (height == 0) {
            return 0;
        } else {
            return getY() / ((float) height);
        }
    }

    public void setYFraction(float fraction) {
        final int height = getHeight();
        // A fraction of 1 moves the top edge down by one full height.
        setY((height > 0) ? (fraction * height) : 0);
    }

    public float getXFraction() {
        final int width = getWidth();
        if (width == 0) {
            return 0;
        } else {
            return getX() / ((float) width);
        }
    }

    public void setXFraction(float fraction) {
        final int width = getWidth();
        setX((width > 0) ? (fraction * width) : 0);
    }

}
