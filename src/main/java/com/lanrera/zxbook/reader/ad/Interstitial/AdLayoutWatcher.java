/*
 * Watches views through their global layout passes until each one reports a height above 10
 * pixels, then records that view's width and height, detaches its listener and tells the single
 * size callback. A map keyed by view holds one listener per watched view, so repeated watch calls
 * reuse the same listener instance. The recorded width and height are shared by all watched views:
 * whichever view reaches a usable height last overwrites them. Unwatching one view, or all of
 * them, removes the listeners from the observers and forgets the map entries.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdLayoutWatcher {
    /**
     * One listener per watched view; an entry leaves the map when its view first gets a usable
     * height, when the view is unwatched, or when all are unwatched.
     */
    private Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();
    private SizeChangeListener sizeListener;
    /**
     * Width and height of the most recent view that passed the height check.
     */
    private int viewWidth;
    private int viewHeight;

    public AdLayoutWatcher(SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    void watchView(View view) {
        addLayoutListener(view);
    }

    void unwatchView(View view) {
        removeLayoutListener(view);
    }

    public void unwatchAll() {
        removeAllLayoutListeners();
    }

    int getViewWidth() {
        return viewWidth;
    }

    int getViewHeight() {
        return viewHeight;
    }

    private void addLayoutListener(View view) {
        // Reuses an existing listener so a view is never mapped to two different listener objects.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = listeners.get(view);
        if (onGlobalLayoutListener == null) {
            onGlobalLayoutListener = new ViewLayoutListener(view);
            listeners.put(view, onGlobalLayoutListener);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void removeLayoutListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = listeners.get(view);
        if (onGlobalLayoutListener == null) {
            return;
        }
        // Uses the stored instance, because removal from the observer needs the same object that
        // was added.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        listeners.remove(view);
    }

    private void removeAllLayoutListeners() {
        // Removes directly from each observer instead of calling removeLayoutListener, which would
        // change the map while it is being iterated; the map is cleared once afterwards.
        for (Map.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> entry : listeners.entrySet()) {
            View key = entry.getKey();
            ViewTreeObserver.OnGlobalLayoutListener value = entry.getValue();
            key.getViewTreeObserver().removeOnGlobalLayoutListener(value);
        }
        listeners.clear();
    }

    private class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The listener holds its view only weakly; if the view has been collected, the callback
         * does nothing.
         */
        private WeakReference<View> viewRef;

        private ViewLayoutListener(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onGlobalLayout() {
            View v = viewRef.get();

            if (v != null) {
                int newHeight = v.getHeight();
                // Heights of 10 or less count as not laid out yet, and the listener stays
                // attached. For example, a first pass with height 0 is ignored, and a later pass
                // with height 250 records the size and fires the callback.
                if (newHeight > 10) {
                    viewWidth = v.getWidth();
                    viewHeight = newHeight;
                    // Makes the listener one-shot: it is detached before the callback runs, so a
                    // later layout of the same view does not report again unless the view is
                    // watched again.
                    removeLayoutListener(v);
                    if (sizeListener != null) {
                        sizeListener.onSizeChanged(viewWidth, viewHeight);
                    }
                }
            }
        }
    }

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }
}
