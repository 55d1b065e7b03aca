package com.lanrera.zxbook.widget.fastscorller;

/**
 * The span of the track the thumb's top may take, from min to max, and the thumb's height.
 */
public class ScrollRange {
    final float min;
    final float max;
    float thumbSize;

    public ScrollRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public void setThumbSize(float thumbSize) {
        this.thumbSize = thumbSize;
    }

    /** The thumb's top when its middle is at y, kept within the range. */
    float clamp(float y) {
        return Math.max(min, Math.min(max, y - thumbSize / 2));
    }
}
