/*
 * A vertical fast-scroll track. Touching or dragging on it moves a bubble view along its height
 * and jumps a RecyclerView to the matching item, and the scroll listener moves the bubble back in
 * step when the list scrolls by other means. Both directions map positions through height from
 * onSizeChanged, so the list must be attached through setRecyclerView.
 */
package com.meizu.media.ebook.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.media.ebook.R;

import flyme.support.v7.widget.RecyclerView;

public class FastScroller extends LinearLayout {

    private final ScrollListener scrollListener = new ScrollListener();
    private View bubbleView;
    private RecyclerView recyclerView;
    private int height;
    private AnimatorSet animatorSet = null;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.fastscroller, this);
        bubbleView = findViewById(R.id.fastscroller_bubble);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The bubble moves before the list, so setRecyclerViewPosition can snap to the
                // first or last item from the bubble's new position.
                setPosition(event.getY());
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                setRecyclerViewPosition(event.getY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnScrollListener(scrollListener);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            float proportion;
            // A bubble at the top maps to item 0 and one within 5 px of the bottom to the last
            // item; otherwise the finger's fraction of the height is used.
            if (bubbleView.getY() == 0) {
                proportion = 0f;
            } else if (bubbleView.getY() + bubbleView.getHeight() >= height - 5) {
                proportion = 1f;
            } else {
                proportion = y / (float) height;
            }
            // Example: height 1000, 50 items and y 300 give 0.3 × 50 = 15; a proportion of 1 gives
            // 50, clamped to 49.
            int targetPos = clamp(0, itemCount - 1, (int) (proportion * (float) itemCount));
            recyclerView.scrollToPosition(targetPos);
        }
    }

    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void setPosition(float y) {
        float position = y / height;
        int bubbleHeight = bubbleView.getHeight();
        // The bubble travels over height minus its own height so it stays inside; with height
        // 1000, a 100 px bubble and y 500 it sits at 0.5 × 900 = 450.
        bubbleView.setY(clamp(0, height - bubbleHeight, (int) ((height - bubbleHeight) * position)));
    }

    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            View topView = recyclerView.getChildAt(0);
            int firstVisChildPos = recyclerView.getChildPosition(topView);
            int lastVisChildPos = firstVisChildPos + recyclerView.getChildCount() - 1;
            int itemCount = recyclerView.getAdapter().getItemCount();
            // Uses the first visible item, except 0 at the top and the last index once the last
            // item shows; 100 items with first visible 40 give 0.4 × height.
            int indexPosition = firstVisChildPos != 0 ? (lastVisChildPos == itemCount - 1 ? itemCount - 1 : firstVisChildPos) : 0;
            float normalizedPosition = (float) indexPosition / itemCount;
            setPosition(normalizedPosition * height);
        }

    }
}
