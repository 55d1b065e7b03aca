/*
 * Extends a recycler view with three things: an empty view tied to the adapter's item count,
 * header-driven effects while scrolling, and an optional unbounded height measure. After every
 * layout and vertical child offset, notifyScrollListener finds the header (child 0 when adapter
 * position 0 is visible). It passes the header to an OnScrollListener and to a HeaderMotivator,
 * which scales and shifts the header title and fades the action bar through an
 * ActionBarController. ActionBarControllerWrapper adapts that fading to a separate foreground
 * view. Scroll-bar padding is set through a reflected View method.
 */
package com.meizu.media.ebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.controller.ActionBarController;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EBRecyclerView extends MzRecyclerView {
    private static final String TAG = EBRecyclerView.class.getName();
    /**
     * Only onChanged is overridden, so only full data-set change notifications refresh the empty
     * view; range notifications do not.
     */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        public void onChanged() {
            super.onChanged();
            EBRecyclerView.this.updateEmptyView();
        }
    };
    @Nullable
    private View emptyView;
    /**
     * When false, the empty view is hidden even with zero items; the flag takes effect at the next
     * refresh.
     */
    private boolean showEmpty = true;
    private EBRecyclerView.OnScrollListener scrollListener;
    private EBRecyclerView.HeaderMotivator headerMotivator;
    private Method setScrollBarPaddingMethod;
    private LayoutManager layoutManager;
    /**
     * Read from the StretchableView styleable at index 0; when true, onMeasure gives the list an
     * unbounded height.
     */
    private boolean headerStretch;

    public EBRecyclerView(Context context) {
        this(context, null);
    }

    public EBRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EBRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StretchableView);
        this.headerStretch = ta.getBoolean(0, false);
        ta.recycle();
    }

    private void updateEmptyView() {
        // Shown only for an adapter with zero items while showEmpty is true: a count of 0 gives
        // VISIBLE, and a count of 3 gives GONE.
        if (this.emptyView != null && null != this.getAdapter()) {
            int itemCount = this.getAdapter().getItemCount();
            int emptyVisibility = itemCount > 0 || !this.showEmpty ? GONE : VISIBLE;
            this.emptyView.setVisibility(emptyVisibility);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.getParent();

        return super.onTouchEvent(event);
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        android.support.v7.widget.RecyclerView.Adapter oldAdapter = this.getAdapter();
        if (null != oldAdapter) {
            // The observer is moved from the old adapter so the old adapter's changes no longer
            // toggle the empty view.
            oldAdapter.unregisterAdapterDataObserver(this.adapterDataObserver);
        }

        super.setAdapter(adapter);
        if (null != adapter) {
            // Visibility is not recomputed here; it updates on the next onChanged or setEmptyView
            // call.
            adapter.registerAdapterDataObserver(this.adapterDataObserver);
        }

    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        this.updateEmptyView();
    }

    public void setScrollBarPaddings(int left, int top, int right, int bottom) {
        // The reflected method is looked up once and cached; if the lookup fails, the field stays
        // null and the lookup is retried on every call.
        if (this.setScrollBarPaddingMethod == null) {
            try {
                this.setScrollBarPaddingMethod = View.class.getMethod("setScrollBarPadding", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        if (this.setScrollBarPaddingMethod != null) {
            try {
                this.setScrollBarPaddingMethod.setAccessible(true);
                this.setScrollBarPaddingMethod.invoke(this, new Object[]{Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "can not find setScrollBarPadding  method!");
        }

    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        if (this.headerStretch) {
            // Integer.MIN_VALUE is the AT_MOST mode bit pattern, and 536870911 is
            // Integer.MAX_VALUE >> 2. This lets the list measure to its full content height inside
            // a scrolling parent.
            heightSpec = MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE);
            super.onMeasure(widthSpec, heightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }

    }

    /**
     * Scrolling moves the children through this method, so header effects follow every scroll
     * step.
     */
    public void offsetChildrenVertical(int dy) {
        super.offsetChildrenVertical(dy);
        this.notifyScrollListener();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.notifyScrollListener();
    }

    public void setLayoutManager(LayoutManager layout) {
        // Kept so notifyScrollListener can test for a LinearLayoutManager and ask for its first
        // visible position.
        this.layoutManager = layout;
        super.setLayoutManager(layout);
    }

    private void notifyScrollListener() {
        // Skipped when nothing listens or there are no children, so the header effects do not run
        // on an empty list.
        if ((this.scrollListener != null || this.headerMotivator != null) && this.getChildCount() != 0) {
            View header = null;
            if (this.layoutManager instanceof LinearLayoutManager) {
                // The header is child 0 only while adapter position 0 is visible; otherwise null
                // is reported, which the motivator treats as scrolled away. With other layout
                // managers, the motivator is not called and the listener always gets null.
                header = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition() == 0 ? this.getChildAt(0) : null;
                if (this.headerMotivator != null) {
                    this.headerMotivator.updateHeader(header);
                }
            }

            if (this.scrollListener != null) {
                this.scrollListener.onScroll(this, header);
            }

        }
    }

    public void motivateHeader(ActionBarController controller, int threshold) {
        this.headerMotivator = new EBRecyclerView.HeaderMotivator(controller, threshold, 0, null, true);
    }

    public void motivateHeader(ActionBarController controller, int threshold, View headerView) {
        this.headerMotivator = new EBRecyclerView.HeaderMotivator(controller, threshold, 0, headerView, true);
    }

    public void motivateHeader(ActionBarController controller, int threshold, int titleViewId) {
        this.headerMotivator = new EBRecyclerView.HeaderMotivator(controller, threshold, titleViewId, null, true);
    }

    public void motivateHeader(ActionBarController controller, int threshold, int titleViewId, boolean showTitle) {
        this.headerMotivator = new EBRecyclerView.HeaderMotivator(controller, threshold, titleViewId, null, showTitle);
    }

    public void motivateHeader(ActionBarController controller, int threshold, int titleViewId, View headerView) {
        this.headerMotivator = new EBRecyclerView.HeaderMotivator(controller, threshold, titleViewId, headerView, true);
    }

    public void setOnScrollListener(EBRecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScroll(RecyclerView recyclerView, @Nullable View header);
    }

    /**
     * Sends header fading to a foreground view and keeps the real action bar either fully opaque
     * or fully transparent. The background stack methods do nothing, and popActionBarBackground
     * returns null.
     */
    public static class ActionBarControllerWrapper implements ActionBarController {
        private View headerForeground;
        private ActionBarController delegate;
        private long lastAlphaTime;
        private boolean canAnimate = true;

        public ActionBarControllerWrapper(ActionBarController delegate, View headerForeground) {
            this.delegate = delegate;
            this.headerForeground = headerForeground;
        }

        public ActionBarControllerWrapper(ActionBarController delegate) {
            this(delegate, null);
        }

        public void setHeaderForeground(View headerForeground) {
            this.headerForeground = headerForeground;
        }

        public void pushActionBarBackground(Drawable drawable) {
        }

        public Drawable popActionBarBackground() {
            return null;
        }

        public void replaceActionBarBackground(Drawable drawable) {
        }

        public void setActionBarAlpha(float alpha, boolean useAnimation) {
            if (this.headerForeground != null) {
                this.headerForeground.setAlpha(alpha);
                // Throttles calls to the delegate for 300 ms after the one animated fade. For
                // example, a call with alpha 0.5 at time t fades the bar out and records t; a call
                // at t + 100 only updates the foreground, and calls from t + 300 reach the
                // delegate again.
                if (this.lastAlphaTime == 0L || System.currentTimeMillis() - this.lastAlphaTime >= 300L) {
                    this.lastAlphaTime = 0L;
                    // Near-full alpha is snapped to a fully opaque bar without animation.
                    if (alpha >= 0.99F) {
                        this.delegate.setActionBarAlpha(1.0F, false);
                    } else {
                        this.delegate.setActionBarAlpha(0.0F, this.canAnimate);
                        if (this.canAnimate) {
                            this.lastAlphaTime = System.currentTimeMillis();
                        }

                        // Only the first transparent switch is animated; every later one is
                        // immediate.
                        this.canAnimate = false;
                    }
                }
            } else {
                this.delegate.setActionBarAlpha(alpha, useAnimation);
            }

        }

        public void setActionBarTitleAlpha(float alpha) {
            this.delegate.setActionBarTitleAlpha(alpha);
        }
    }

    /**
     * Inner class; each motivateHeader overload replaces the previous instance. A titleViewId of 0
     * and a null headerView are the defaults.
     */
    class HeaderMotivator {
        private final ActionBarController controller;
        private View headerView;
        private int titleViewId;
        private int threshold;
        private boolean showTitle = true;

        public HeaderMotivator(ActionBarController controller, int threshold, int titleViewId, View headerView, boolean showTitle) {
            this.controller = controller;
            this.headerView = headerView;
            this.titleViewId = titleViewId;
            this.threshold = threshold;
            this.showTitle = showTitle;
        }

        public void updateHeader(@Nullable View header) {
            // With no header in view, the action bar is forced to full opacity.
            if (header == null) {
                if (this.controller != null) {
                    this.controller.setActionBarAlpha(1.0F, false);
                }

            } else {
                View title = header.findViewById(this.titleViewId);
                // Falls back to the whole header when no view has titleViewId.
                title = title != null ? title : header;
                int top = header.getTop();
                int height = title.getHeight();
                int offset = top + height;
                int halfOffset = offset / 2;
                float scale = 1.0F;
                // A positive top means the header is pulled below its rest position. For example,
                // with top 20 and height 200 the scale is 1 + 21/200 = 1.105.
                if (top > 0) {
                    scale += (float) (top + 1) / (float) height;
                }

                int animatedTop;
                // Integer division gives the shift: with top −100 it is −(−99)/2 = 49, so a header
                // scrolling up moves its title down by about half the distance, and with top 20
                // the title moves up 10.
                if (header == title) {
                    title.setScaleX(scale);
                    title.setScaleY(scale);
                    title.setTranslationY((float) (-(top + 1) / 2));
                } else if (top > 0) {
                    title.setTranslationY(0.0F);
                } else {
                    title.setTranslationY((float) (-(top + 1) / 2));
                }

                if (this.headerView != null) {
                    this.headerView.setScaleX(scale);
                    this.headerView.setScaleY(scale);
                    // Centres the header view in the visible part of the header: with top −100, a
                    // title height of 200 and a 40-pixel header view, the translation is 100/2 −
                    // 20 = 30.
                    animatedTop = halfOffset - this.headerView.getHeight() / 2;
                    this.headerView.setTranslationY((float) animatedTop);
                }

                if (this.controller != null) {
                    // The ratio assumes the title is taller than threshold. With height 200,
                    // threshold 50 and top −100, value is 100 − 50 = 50 and max is 150, so the bar
                    // alpha is 1 − 1/3 ≈ 0.67. At top 0 the value reaches max and the bar is
                    // transparent.
                    int max = height - this.threshold;
                    int value = offset - this.threshold;
                    if (value < 0) {
                        value = 0;
                    } else if (value > max) {
                        value = max;
                    }

                    float alpha = (float) value / (float) max;
                    this.controller.setActionBarAlpha(1.0F - alpha, false);
                    if (this.showTitle) {
                        this.controller.setActionBarTitleAlpha(1.0F - alpha);
                    }
                }

            }
        }
    }
}
