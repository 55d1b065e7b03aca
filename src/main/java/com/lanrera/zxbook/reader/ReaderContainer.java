package com.lanrera.zxbook.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the page view and the interstitial ad above it: each touch is shown to the ad first (a
 * touch outside it removes it); while the ad is being scrolled the touch goes to the page view,
 * which turns away from the ad. Leaving the screen pauses the page view and drops the ad.
 */
public class ReaderContainer extends FrameLayout {

    public interface Callback {
        boolean dispatchTouch(MotionEvent event);

        void onPause();

        void onResume();
    }

    public interface ReaderContainerListener {
        boolean isScrollable();

        void dismissAd();

        void handleTouch(MotionEvent event);
    }

    private ReaderContainerListener adListener;
    private Callback callback;

    public ReaderContainer(Context context) {
        super(context);
    }

    public ReaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindAdAndReader(ReaderContainerListener adListener, Callback callback) {
        this.adListener = adListener;
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (adListener != null) {
            adListener.handleTouch(ev);
            if (adListener.isScrollable() && callback != null) {
                return callback.dispatchTouch(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (callback == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            callback.onResume();
        } else {
            callback.onPause();
            if (adListener != null) {
                adListener.dismissAd();
            }
        }
    }
}
