package com.lanrera.zxbook.widget.fastscorller;

/**
 * Where the thumb's top goes for a touch at y: centred on it, kept on the track.
 */
public class ScrollPositionMapper implements ScrollCalculatorBase {
    private final ScrollRange range;

    public ScrollPositionMapper(ScrollRange range) {
        this.range = range;
    }

    public float mapToPosition(float y) {
        return range.clamp(y);
    }

}
