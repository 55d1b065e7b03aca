/*
 * A ListView that measures at the full height of all its rows and caches that size, measuring
 * again only when the adapter count or the footer count changes.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MaxHeightListView extends ListView {
    int lastCount = 0;
    int lastFooterCount = 0;
    int cachedHeight = 0;
    int cachedWidth = 0;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int newCount = getAdapter().getCount();
        final int newFooterCount = getFooterViewsCount();
        if (cachedHeight != 0 && newCount == lastCount && newFooterCount == lastFooterCount) {
            setMeasuredDimension(cachedWidth, cachedHeight);
        } else {
            // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest usable size; AT_MOST with it lets ListView sum every row's height.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
            final int measuredHeight = getMeasuredHeight();
            // The counts are saved only when the height changes, so a count change with the same
            // height measures again next pass; the cached width ignores later width specs.
            if (measuredHeight != cachedHeight) {
                lastCount = newCount;
                lastFooterCount = newFooterCount;
                cachedHeight = measuredHeight;
                cachedWidth = getMeasuredWidth();
            }
        }
    }
}
