package com.lanrera.zxbook.widget.fastscorller;

/**
 * Progress (0..1) along the scroll range of a touch on the track.
 */
public abstract class ScrollProgressCalculator implements TouchProgressCalculator {
    protected final ScrollRange range;

    protected ScrollProgressCalculator(ScrollRange range) {
        this.range = range;
    }
}
