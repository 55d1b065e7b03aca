package com.lanrera.zxbook.widget.fastscorller;

import android.view.MotionEvent;

/**
 * The touch's share of the track: 0 with the thumb at the top, 1 at the bottom.
 */
public class RatioProgressCalculator extends ScrollProgressCalculator {

    public RatioProgressCalculator(ScrollRange range) {
        super(range);
    }

    @Override
    public float getProgress(MotionEvent event) {
        return range.max <= range.min ? 0 : (range.clamp(event.getY()) - range.min) / (range.max - range.min);
    }
}
