/*
 * A ScrollView that fires a one-shot listener the first time scrolling brings a chosen descendant
 * into the visible area; the listener carries the view to watch and is dropped once it fires.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EBookScrollView extends ScrollView {
    private OnChildFirstDrawListener pendingListener;

    public EBookScrollView(Context context) {
        super(context);
    }

    public EBookScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EBookScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Checked only on scroll, so a view already visible before any scrolling never fires;
        // setting a new listener replaces one that has not fired.
        if (pendingListener != null && isViewVisible(pendingListener.view, getMeasuredHeight())) {
            pendingListener.onFirstDraw();
            pendingListener = null;
        }
    }

    private boolean isViewVisible(View view, int height) {
        Rect scrollBounds = new Rect();
        view.getDrawingRect(scrollBounds);
        offsetDescendantRectToMyCoords(view, scrollBounds);
        // The child's rect is mapped into this view's content coordinates and compared with the
        // span from getScrollY() to getScrollY() + height; touching edges count as visible.
        return scrollBounds.bottom >= getScrollY() && scrollBounds.top <= getScrollY() + height;
    }

    public void setOnChildFirstDrawListener(OnChildFirstDrawListener listener) {
        pendingListener = listener;
    }

    public static abstract class OnChildFirstDrawListener {

        private View view;

        public OnChildFirstDrawListener(View view) {
            this.view = view;
        }

        public abstract void onFirstDraw();

    }
}
