/*
 * Swipe-back container built on ViewDragHelper: attachToActivity puts it between the window's
 * decor view and the decor's first child, which it then drags. A drag can only start on the
 * tracked edge and moves the content horizontally within the width. On release it settles either
 * at the full width or back at 0, and reaching the full width finishes the activity. While
 * disabled it neither intercepts nor handles touches.
 */
package com.lanrera.zxbook.widget.swipeback;

import android.app.Activity;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the tracked edge past a third of the width
 * finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    private final Activity activity;
    private final ViewDragHelper dragHelper;
    private View content;
    private int edgeFlags = ViewDragHelper.EDGE_LEFT;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content taken in attachToActivity is dragged, and only when the pointer
                // started on a tracked edge.
                return child == content && dragHelper.isEdgeTouched(edgeFlags, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left within 0..width, so the content never moves left of its place or past
                // the right edge.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Closing needs more than a third of the width, using integer division. At width
                // 1080, the content's left must pass 360.
                boolean close = child.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                // Starts the settle animation, which computeScroll keeps driving.
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // Finishing starts once the content is fully out; isFinishing keeps later position
                // changes from finishing the activity again.
                if (left >= getWidth() && !SwipeBackLayout.this.activity.isFinishing()) {
                    SwipeBackLayout.this.activity.finish();
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /**
     * Moves the decor view's content into this layout.
     */
    void attachToActivity() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken as the content, so the activity must have set its views
        // before this runs.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Every event is consumed while enabled, so the drag helper sees the whole gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Asks for another frame until the helper has finished settling.
            postInvalidateOnAnimation();
        }
    }
}
