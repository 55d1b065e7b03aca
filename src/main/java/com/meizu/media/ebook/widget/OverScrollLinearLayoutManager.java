/*
 * Reports when a vertical scroll asks for more distance than the list can give. After the base
 * LinearLayoutManager scrolls, the requested dy is compared with the distance it actually
 * consumed. Any remainder goes to an optional listener as a top or bottom over-scroll.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

public class OverScrollLinearLayoutManager extends LinearLayoutManager {
    private EventListener listener;
    public OverScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public OverScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OverScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int rst = super.scrollVerticallyBy(dy, recycler, state);
        // Example: dy 30 with 12 px left to the end returns 12 and leaves 18, so the bottom is
        // reported. dy -30 returning -12 leaves -18, so the top is reported. A fully consumed
        // scroll leaves 0 and reports nothing.
        if (dy - rst > 0) {
            if (listener != null)
                listener.scrollOverBottom();
        } else if (dy - rst < 0) {
            if (listener != null)
                listener.scrollOverTop();
        }
        return rst;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public interface EventListener {
        void scrollOverTop();
        void scrollOverBottom();
    }
}
