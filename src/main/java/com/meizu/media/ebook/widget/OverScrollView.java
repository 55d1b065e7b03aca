/*
 * Tells an optional listener when a ScrollView stays pinned at its top or bottom edge.
 * onOverScrolled supplies the vertical clamp flag, and the scroll position decides which edge that
 * clamp belongs to.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OverScrollView extends ScrollView {
    private EventListener listener;
    /**
     * Recomputed on every onOverScrolled call; each branch clears one flag, so at most one of the
     * two is ever true.
     */
    private boolean clampedAtTop, clampedAtBottom;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY only says a limit was hit. scrollY 0 means the top and any other value means
        // the bottom, and the listener hears it on each clamped call, not once per gesture.
        if (scrollY == 0) {
            clampedAtTop = clampedY;
            clampedAtBottom = false;
        } else {
            clampedAtTop = false;
            clampedAtBottom = clampedY;
        }
        if (clampedAtTop || clampedAtBottom) {
            if (listener != null) {
                if (clampedAtTop)
                    listener.scrollOverTop();
                else
                    listener.scrollOverBottom();
            }
        }
    }

    public interface EventListener {
        void scrollOverTop();
        void scrollOverBottom();
    }
}
