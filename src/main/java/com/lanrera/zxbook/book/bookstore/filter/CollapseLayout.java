/*
 * Slides the view vertically by animating translationY. collapse moves it to minus the given
 * height, and expand moves it back to zero. Each slide cancels the one under way and starts from
 * the current translation, so reversing halfway continues from where the view is. The collapsed
 * flag and the listener call change when a slide starts, not when it ends.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides up out of sight (collapse by its height) and back down (expand), and tells
 * its listener which state it ends in.
 */
public class CollapseLayout extends FrameLayout {
    private static final int DURATION = 300;
    private boolean collapsed;
    private ValueAnimator animator;
    private OnCollapseStateListener listener;

    public interface OnCollapseStateListener {
        void onCollapseStateChanged(boolean isCollapse);
    }

    public CollapseLayout(Context context) {
        super(context);
    }

    public CollapseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCollapseStateListener(OnCollapseStateListener listener) {
        this.listener = listener;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void collapse(int height) {
        collapse(height, DURATION);
    }

    public void collapse(int height, int duration) {
        // Example: collapse(200) animates translationY from its current value to -200 over 300 ms.
        slide(-height, duration, true);
    }

    public void expand() {
        slide(0, DURATION, false);
    }

    private void slide(float to, int duration, boolean collapse) {
        release();
        // Set before the animation runs, so isCollapsed reports the target state while the slide
        // is still moving.
        collapsed = collapse;
        animator = ValueAnimator.ofFloat(getTranslationY(), to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setTranslationY((float) a.getAnimatedValue()));
        animator.start();
        if (listener != null) {
            listener.onCollapseStateChanged(collapse);
        }
    }

    /** Stops a slide under way. */
    public void release() {
        if (animator != null) {
            // Cancelling leaves the view at the translation it had reached.
            animator.cancel();
            animator = null;
        }
    }
}
