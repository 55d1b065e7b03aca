/*
 * Vertical fast scroller that supplies its layout and, in setupScroller, builds one ScrollRange
 * shared by a progress calculator and a position mapper. Until setupScroller runs both are null,
 * so getScrollProgressCalculator returns null and moveThumb does nothing.
 */
package com.lanrera.zxbook.widget.fastscorller;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;


public class VerticalRecyclerViewFastScroller extends AbstractFastScroller {

    @Nullable
    private ScrollProgressCalculator progressCalculator;

    @Nullable
    private ScrollPositionMapper positionMapper;

    private ScrollRange scrollRange;

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zx_vertical_recycler_fast_scroller_layout;
    }

    @Nullable
    @Override
    protected TouchProgressCalculator getScrollProgressCalculator() {
        return progressCalculator;
    }

    @Override
    public void moveThumb(float touchY) {
        if (positionMapper == null) {
            return;
        }
        thumb.setY(positionMapper.mapToPosition(touchY));
    }

    @Override
    protected void setupScroller() {
        // The range runs from the track's top to its bottom minus the thumb height, so the thumb
        // stays within the track; a track at y 100 with height 500 and a 50 px thumb gives 100 to
        // 550.
        scrollRange = new ScrollRange(track.getY(), track.getY() + track.getHeight() - thumb.getHeight());
        scrollRange.setThumbSize(thumb.getHeight());
        progressCalculator = new RatioProgressCalculator(scrollRange);
        positionMapper = new ScrollPositionMapper(scrollRange);
    }
}
