package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior of the bookshelf's refresh view: the shelf tells it where the view rests (top offset)
 * and whether scrolling may move it.
 */
public class RefreshBehavior extends CoordinatorLayout.Behavior<View> {
    private int topOffset;
    private boolean scrollEnabled = true;

    public RefreshBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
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
