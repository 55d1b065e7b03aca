/*
 * Base view for a fast scroller: subclasses supply the layout holding scroll_track and
 * scroll_thumb, the progress calculator and how the thumb moves. The scroll listener from
 * getOnScrollListener is not added here, so the caller must register it on the list; it turns the
 * list's offset into a thumb centre. The touch listener needs setRecyclerView and turns a touch's
 * progress into an adapter position. Both paths end in moveThumb with a y to centre on, and
 * setupScroller runs after every layout.
 */
package com.lanrera.zxbook.widget.fastscorller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

/**
 * A thumb on a track beside a RecyclerView: it follows the list's scrolling, and dragging it
 * scrolls the list to the same share of its rows.
 */
public abstract class AbstractFastScroller extends FrameLayout {
    protected final View track;
    protected final View thumb;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Range minus visible extent is the offset at the very end of the list. If it is 0 or
            // less, the list fits and progress stays 0. Example: range 3000, extent 1000 and
            // offset 1000 give progress 0.5.
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            float progress = range <= 0 ? 0 : view.computeVerticalScrollOffset() / (float) range;
            // The target is the thumb's centre: the track's top plus half a thumb, plus the
            // progress share of the track's free length (track height minus thumb height).
            moveThumb(track.getY() + thumb.getHeight() / 2f + progress * (track.getHeight() - thumb.getHeight()));
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public AbstractFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        track = findViewById(R.id.scroll_track);
        thumb = findViewById(R.id.scroll_thumb);
        setOnTouchListener((v, event) -> {
            TouchProgressCalculator calculator = getScrollProgressCalculator();
            // Without a calculator, a list or an adapter, the touch is not consumed.
            if (calculator == null || recyclerView == null || recyclerView.getAdapter() == null) {
                return false;
            }
            int action = event.getActionMasked();
            // Only down and move scroll the list; up is consumed, and other actions such as cancel
            // are not.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                return action == MotionEvent.ACTION_UP;
            }
            int count = recyclerView.getAdapter().getItemCount();
            // Progress is mapped onto the last index, count - 1. For example, 0.5 with 101 rows
            // scrolls to row 50, and an empty adapter gives 0.
            recyclerView.scrollToPosition(Math.round(calculator.getProgress(event) * Math.max(0, count - 1)));
            moveThumb(event.getY());
            return true;
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after each layout pass, so track and thumb have their measured sizes when
        // subclasses set up.
        setupScroller();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setHandleBackground(Drawable drawable) {
        thumb.setBackground(drawable);
    }

    protected abstract int getLayoutResourceId();

    @Nullable
    protected abstract TouchProgressCalculator getScrollProgressCalculator();

    public abstract void moveThumb(float touchY);

    protected abstract void setupScroller();
}
