/*
 * Moves a square handle down a track in step with a list. The track is this view's height minus a
 * bottom offset and the handle's own height. The list reports its scroll through the listener from
 * getOnScrollListener, which the caller adds to it, and the handle moves to the scroll offset's
 * share of the scroll range. Touches on this view work the other way: the touch height picks an
 * adapter position and the list scrolls there. Touches do nothing until setRecyclerView has been
 * called.
 */
package com.meizu.media.ebook.widget.fastscroller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import flyme.support.v7.widget.RecyclerView;

/**
 * A handle beside a long list (the chapter lists): it follows the list's scroll position, and
 * dragging it scrolls the list to the same fraction. resetSrollerY keeps the handle above a bar of
 * that height at the bottom.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;
    /**
     * Pixels kept free below the track; this value shortens the track from the bottom.
     */
    private int bottomOffset;

    private final android.support.v7.widget.RecyclerView.OnScrollListener onScrollListener =
            new android.support.v7.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(android.support.v7.widget.RecyclerView rv, int dx, int dy) {
                    // range is how far the list can scroll. It is zero or less when everything
                    // fits, and then the handle stays at the top instead of dividing by zero. For
                    // example, a scroll range of 2000, an extent of 1000 and an offset of 500 give
                    // a range of 1000 and a fraction of 0.5.
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    moveHandle(range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range);
                }
            };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = new View(context);
        // The handle is a 36 dp square.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        addView(handle, new LayoutParams(size, size));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public android.support.v7.widget.RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setHandleBackground(Drawable drawable) {
        handle.setBackground(drawable);
    }

    public void resetSrollerY(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /** Lets go of the list when its view goes; the handle goes back to the top. */
    public void resetScroller() {
        recyclerView = null;
        moveHandle(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list or an adapter the touch is not consumed, so it goes on to the views
        // below.
        if (!isEnabled() || recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The touch height divided by the track length, clamped to 0..1. Math.max(1, …) keeps
            // the divisor positive. With a track of 1000 and y of 250, the fraction is 0.25.
            float fraction = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, track())));
            moveHandle(fraction);
            int last = recyclerView.getAdapter().getItemCount() - 1;
            // For example, 0.25 with 101 items gives last = 100 and scrolls to position 25.
            recyclerView.scrollToPosition(Math.round(fraction * last));
            return true;
        }
        // UP and CANCEL are consumed so the gesture ends here. Other actions are not consumed.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    private int track() {
        // This is negative when the view is shorter than the offset plus the handle; moveHandle
        // clamps it to 0.
        return getHeight() - bottomOffset - handle.getHeight();
    }

    private void moveHandle(float fraction) {
        // The translation is measured from the top of this view, so fraction 1 puts the handle at
        // the end of the track.
        handle.setTranslationY(Math.max(0, track()) * fraction);
    }
}
