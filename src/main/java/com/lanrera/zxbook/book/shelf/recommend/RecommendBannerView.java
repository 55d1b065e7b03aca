/*
 * Shows a vertically paging banner of caller-supplied views that loops endlessly and, while
 * resumed, advances one page every five seconds. With two or more views the adapter reports
 * Integer.MAX_VALUE pages and maps each position back onto the list by remainder, so the same View
 * objects serve many positions. A main-thread handler that holds the banner weakly drives the
 * timer, and pause and resume set the paused flag and cancel or restart the pending message.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecommendBannerView extends FrameLayout {
    private BannerPagerAdapter adapter;
    private VerticalViewPager viewPager;
    private BannerHandler handler;
    private int itemCount;
    /**
     * Starts true, so nothing scrolls until resume is called.
     */
    private boolean paused = true;

    public RecommendBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_book_shelf_recomend_banner_view, this);
        viewPager = findViewById(R.id.view_pager);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        handler = new BannerHandler(this);
    }

    public void addPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * A fresh adapter replaces the old one and paging restarts at position 0, so forward paging
     * can run on through the positions while backward paging stops at the first view.
     */
    public void setViews(List<View> views) {
        itemCount = views.size();
        adapter = new BannerPagerAdapter();
        adapter.clearViews();
        adapter.addViews(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    static class BannerHandler extends Handler {
        WeakReference<RecommendBannerView> bannerView;

        BannerHandler(RecommendBannerView view) {
            super(Looper.getMainLooper());
            bannerView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendBannerView view = bannerView.get();
            if (view == null) {
                Logger.d("RecommendBannerView", "handleMessage: bannerView == null");
                return;
            }

            // With zero or one view the message is consumed without being rescheduled, which ends
            // the loop until resume restarts it.
            if (view.itemCount <= 1) {
                return;
            }

            int i = view.viewPager.getCurrentItem();
            i++;
            // Positions keep growing without wrapping; the adapter's remainder mapping turns them
            // back into list indexes.
            view.viewPager.setCurrentItem(i, true);
            //循环播放
            if (!view.paused) {
                sendEmptyMessageDelayed(1, 5000);
            }
        }

        void startAutoScroll() {
            // Clearing pending messages first keeps repeated resume calls from stacking several
            // timers.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 5000);
        }

        void stopAutoScroll() {
            removeCallbacksAndMessages(null);
        }
    }

    public void pause() {
        paused = true;
        handler.stopAutoScroll();
    }

    public void resume() {
        paused = false;
        handler.startAutoScroll();
    }

    /**
     * 数据适配器
     */
    static class BannerPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        public boolean addViews(@NonNull Collection<? extends View> views) {
            return this.views.addAll(views);
        }

        public void clearViews() {
            views.clear();
        }

        @Override
        public int getCount() {
            // One view gives a single fixed page, while two or more give an effectively endless
            // pager.
            int count = views.size();
            if (count > 1) {
                return Integer.MAX_VALUE;
            } else {
                return count;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // With three views, position 7 maps to index 1.
            int index = position % views.size();
            View view = views.get(index);
            // Because destroyItem leaves pages attached, a view can still sit in the container
            // from an earlier position and must be detached before it is added again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            //添加view
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            //禁止移除
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes the pager rebuild all its pages whenever the data
            // set is reported as changed.
            return POSITION_NONE;
        }
    }
}
