/*
 * Keeps a header and a footer as siblings of the grid in its FrameLayout parent, not as grid
 * items, and reserves room for them by adding their measured heights to the grid's top and bottom
 * padding. On each scroll the header is moved to sit just above the first visible child and the
 * footer just below the last one. While a header exists, touches are shared: the first move past
 * the touch slop sends vertical drags to the grid alone and horizontal drags to the header alone.
 */
package com.meizu.media.common.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.lang.reflect.Method;

import com.meizu.media.common.R;

public class HeaderGridView extends GridView {
    private View headerView = null;
    private int headerHeight = 0;
    /**
     * This is the last translation given to the header; touch copies are shifted by its negative
     * to reach the header in its own coordinates.
     */
    private float headerOffset = 0f;
    private View footerView = null;
    private int footerHeight = 0;
    private int touchSlop = 0;
    private int holderPaddingTop = 0;

    private static final int TOUCH_MODE = 0;
    private static final int GRID_TOUCH_MODE = 1;
    private static final int HEADER_TOUCH_MODE = 2;
    /**
     * In TOUCH_MODE both views get events. HEADER_TOUCH_MODE routes events only to the grid, and
     * GRID_TOUCH_MODE routes them only to the header, until the gesture ends.
     */
    private int touchMode = TOUCH_MODE;
    private PointF touchDownPoint = new PointF();

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        holderPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        holderPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    public HeaderGridView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        holderPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.header_grid_view_holder_text_paddingtop);
    }

    /**
     * The grid must already be attached to a FrameLayout parent, or IllegalStateException is
     * thrown. A null child is ignored and an existing header is replaced. The header is appended
     * last, so it draws above the grid.
     */
    public void addHeaderView(View child) {
        if (null == child) {
            return;
        }
        if (null != headerView) {
            removeHeaderView();
        }

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            headerView = child;
            ((FrameLayout) parent).addView(headerView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            resetHeaderHeight();
        } else {
            throw new IllegalStateException("ParentView must be FrameLayout");
        }
    }

    public void removeHeaderView() {
        if (null != headerView) {
            ViewParent parent = getParent();
            if (parent instanceof FrameLayout) {
                ((FrameLayout) parent).removeView(headerView);
            }
            // If the parent is no longer a FrameLayout, the view stays in place, but the reserved
            // top padding and the fields are still cleared.
            super.setPadding(getPaddingLeft(), getPaddingTop() - headerHeight, getPaddingRight(), getPaddingBottom());
            headerHeight = 0;
            headerView = null;
        }
    }

    public void resetHeaderHeight() {
        if (null != headerView) {
            int tmpHeaderHeight = headerHeight;
            // Zero specs are UNSPECIFIED, so the header reports its natural height whatever the
            // grid's width.
            headerView.measure(0, 0);
            headerHeight = headerView.getMeasuredHeight();
            // The old height is swapped for the new one while caller padding is kept: a top of 110
            // with an old 100 px header becomes 110 - 100 + 150 = 160 for a new 150 px header.
            super.setPadding(getPaddingLeft(), getPaddingTop() - tmpHeaderHeight + headerHeight, getPaddingRight(), getPaddingBottom());

            applyTopOverScrollOffset();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Caller padding sits on top of the reserved space, so setPadding(0, 10, 0, 0) with a 100
        // px header gives a top of 110.
        super.setPadding(left, top + headerHeight, right, bottom + footerHeight);
    }

    public void addFooterView(View child) {
        if (null == child) {
            return;
        }
        if (null != footerView) {
            removeFooterView();
        }

        ViewParent parent = getParent();
        if (parent instanceof FrameLayout) {
            footerView = child;
            ((FrameLayout) parent).addView(footerView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            resetFooterHeight();
        } else {
            throw new IllegalStateException("ParentView must be FrameLayout");
        }
    }

    public void resetFooterHeight() {
        if (null != footerView) {
            int tmpFooterHeight = footerHeight;
            footerView.measure(0, 0);
            footerHeight = footerView.getMeasuredHeight();
            // The bottom padding gets the same height swap as the header; no over-scroll offset is
            // applied here.
            super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - tmpFooterHeight + footerHeight);
        }
    }

    public void removeFooterView() {
        if (null != footerView) {
            ViewParent parent = getParent();
            if (parent instanceof FrameLayout) {
                ((FrameLayout) parent).removeView(footerView);
            }
            super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() - footerHeight);
            footerHeight = 0;
            footerView = null;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != headerView) {
            float headTranslationY = getTranslationY();
            int childCount = getChildCount();
            if (childCount > 0) {
                int top = getChildAt(0).getTop();
                // This places the header's bottom edge at the first visible child's top: a top of
                // 120 with a 100 px header gives 20. With no children, the header only follows the
                // grid's own translation.
                headTranslationY += (top - headerHeight);
            }
            headerView.setTranslationY(headTranslationY);
            headerOffset = headTranslationY;
        }

        if (null != footerView) {
            float footTranslationY = getTranslationY();
            int childCount = getChildCount();
            if (childCount > 0) {
                int bottom = getChildAt(childCount - 1).getBottom();
                footTranslationY += bottom;
            }
            // The footer never rises above where the bottom padding starts: with a height of 800
            // and bottom padding of 80, a last child ending at 500 still yields 720.
            footTranslationY = Math.max(getHeight() - getPaddingBottom(), footTranslationY);
            footerView.setTranslationY(footTranslationY);
        }
    }

    /**
     * 添加纵向滑动优先.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsume = true;
        if (null != headerView) {
            MotionEvent me = MotionEvent.obtain(event);
            // Only the copy is shifted; the original stays in grid coordinates for the grid and
            // for the slop test.
            me.offsetLocation(0, -headerOffset);
            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                touchMode = TOUCH_MODE;
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = Math.abs(event.getX() - touchDownPoint.x);
                float deltaY = Math.abs(event.getY() - touchDownPoint.y);

                // Both tests require TOUCH_MODE, so only the first decisive move in a gesture
                // switches modes. A move with equal deltas switches neither.
                if (deltaY > deltaX && deltaY > touchSlop && touchMode == 0) {
                    touchMode = HEADER_TOUCH_MODE;
                    me.setAction(MotionEvent.ACTION_CANCEL);
                    headerView.dispatchTouchEvent(me);
                }
                if (deltaX > deltaY && deltaX > touchSlop && touchMode == 0) {
                    touchMode = GRID_TOUCH_MODE;
                    // The incoming event itself becomes a cancel so the grid drops its tracking.
                    // After that, this method returns true without passing events to the grid.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                }
                break;
            }
            // Up, cancel and any other action reset the mode, so both views receive that event.
            default: {
                touchMode = TOUCH_MODE;
                break;
            }
            }
            if (touchMode == TOUCH_MODE || touchMode == GRID_TOUCH_MODE) {
                headerView.dispatchTouchEvent(me);
            }
            me.recycle();
        }
        if (touchMode == TOUCH_MODE || touchMode == HEADER_TOUCH_MODE) {
            eventConsume = super.onTouchEvent(event);
        }

        return eventConsume;
    }

    /**
     * 调整顶部偏移量为219
     */
    private void applyTopOverScrollOffset() {
        try {
            Class listViewClass = Class.forName("android.widget.AbsListView");
            Method m = listViewClass.getMethod("setDelayTopOverScrollOffset", int.class);
            // The method is looked up at runtime on every header re-measure. When AbsListView
            // lacks it, the exception is only printed and nothing else changes.
            m.invoke(this, 219);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
