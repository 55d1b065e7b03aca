/*
 * An auto-turning banner. setViews installs a pager adapter over the given page views; start and
 * stop post or remove a runnable that moves the pager one page forward every 5 seconds and reposts
 * itself. With more than one real page, the adapter reports Integer.MAX_VALUE positions and maps
 * each one to views.get(position % size), so the pager can keep advancing. Selected positions are
 * reduced modulo realCount before they reach the caller's listener. Scroll-state changes go to the
 * BannerScroller when one is set.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.zxbook.book.list.banner.BannerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner pages that turns to the next page every 5 seconds while started. Pages that
 * the caller doubled (2 to 4, 3 to 6) so that the pager can cycle count as the realCount given.
 */
public class BannerView extends FrameLayout {
    private final ViewPager viewPager;
    private final List<View> views = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int realCount;
    private BannerScroller scroller;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            // Reposting from inside run keeps the cycle going until stop or start removes the
            // callback.
            postDelayed(this, 5000);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageChangeListener != null && !views.isEmpty()) {
                    // For example, with 2 pages doubled to 4 and realCount 2, position 4003
                    // reports page 1. When realCount is 0 or less, the view count is used instead.
                    pageChangeListener.onPageSelected(position % (realCount > 0 ? realCount : views.size()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (scroller != null) {
                    scroller.onBannerScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * The pager restarts at size × 1000 (4000 for 4 views). That is a multiple of the list size,
     * so views.get(0) shows first. The adapter reads the realCount passed to this call.
     */
    public void setViews(List<View> views, int realCount) {
        this.views.clear();
        this.views.addAll(views);
        this.realCount = realCount;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With one real page or none, the pager holds exactly the given views and does not
                // cycle.
                return realCount > 1 ? Integer.MAX_VALUE : BannerView.this.views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // One view serves every position with the same index modulo the list size; for
                // example, with 4 views, positions 4000 and 4004 both use views.get(0). It is
                // therefore taken off any current parent before it is added.
                View view = BannerView.this.views.get(position % BannerView.this.views.size());
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // a page's view serves every position of its index: instantiateItem moves it
            }
        });
        // starts mid-way so that the pages cycle both ways
        viewPager.setCurrentItem(realCount > 1 ? views.size() * 1000 : 0, false);
    }

    public void start() {
        removeCallbacks(next);
        // There is no timer for an empty banner or a single view.
        if (views.size() > 1) {
            postDelayed(next, 5000);
        }
    }

    public void stop() {
        removeCallbacks(next);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setIBannerScroll(BannerScroller scroller) {
        this.scroller = scroller;
    }
}
