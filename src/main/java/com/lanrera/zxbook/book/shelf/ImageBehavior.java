package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior of the bookshelf's image view: the shelf tells it where the view rests (top offset)
 * and whether scrolling may move it.
 */
public class ImageBehavior extends CoordinatorLayout.Behavior<View> {
    private int topOffset;
    private boolean scrollEnabled = true;
    private OnProgressChangedListener listener;

    /** How far (0..1) the image header has scrolled away. */
    public interface OnProgressChangedListener {
        void onProgressChanged(float progress);
    }

    public ImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
