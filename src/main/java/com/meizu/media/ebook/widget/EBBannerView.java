/*
 * Turns the pager one page forward every TURN_INTERVAL ms through a self-reposting Runnable.
 * resume starts the cycle and pause or detaching stops it. Each tick skips the turn while paused,
 * while a caller has set scrolling, or when there are fewer than two pages, but it still
 * re-schedules itself.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.util.AttributeSet;

import flyme.support.v4.view.ViewPager;

/**
 * The store's banner: a pager that turns to the next page every few seconds while it is resumed and
 * not being dragged. Pausing and resuming are passed on to the state listener.
 */
public class EBBannerView extends ViewPager {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long TURN_INTERVAL = 4000;

    public interface StateListener {
        void pause();

        void resume();
    }

    private StateListener stateListener;
    private boolean resumed;
    private boolean scrolling;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (resumed && !scrolling && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            // Reposts itself, so the cycle continues until pause or detachment.
            schedule();
        }
    };

    public EBBannerView(Context context) {
        super(context);
    }

    public EBBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void resume() {
        resumed = true;
        schedule();
        if (stateListener != null) {
            stateListener.resume();
        }
    }

    public void pause() {
        resumed = false;
        removeCallbacks(turnPage);
        if (stateListener != null) {
            stateListener.pause();
        }
    }

    private void schedule() {
        // Removing the pending callback first keeps at most one turn queued, however often resume
        // is called.
        removeCallbacks(turnPage);
        if (resumed) {
            postDelayed(turnPage, TURN_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before the view leaves its window.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
