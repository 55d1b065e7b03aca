/*
 * Caches ad views by page index in a SparseArray, along with at most one prefetched page ad and
 * one prefetched chapter ad that are waiting for a page to claim them. Each cached view carries
 * its AdRequest as its tag, and releasing a view means releasing that request. fetchAdView moves a
 * waiting prefetched view into a page slot, or stores a placeholder view so the page is marked as
 * having no ad; callers receive null instead of the placeholder. After a prefetched view is
 * placed, the layout watcher watches it and trimViews keeps only the requested index and its
 * nearest neighbours. A lazily built image view serves as the fallback when a page has no ad.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.zxbook.DialogBridge;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtils;

public class AdViewCache {
    private final AdLayoutWatcher layoutWatcher;
    /**
     * Values may be the emptyView placeholder, which means "looked up, no ad". This is different
     * from a missing key.
     */
    private SparseArray<View> adViews = new SparseArray<>();
    private ImageView defaultImageView;
    private View prefetchPageAdView;
    private View prefetchChapterAdView;
    /**
     * Placeholder object, compared by identity to tell "no ad for this page" apart from "not
     * looked up yet".
     */
    private View emptyView;
    private Context context;

    public AdViewCache(AdLayoutWatcher layoutWatcher, Activity context) {
        this.layoutWatcher = layoutWatcher;
        // Built from the application context, because the placeholder is never shown.
        this.emptyView = new View(context.getApplicationContext());
        this.context = context;
    }

    void addPrefetchPageAdView(View adView, AdRequest adRequest) {
        // Only one pending page ad is kept; an unclaimed earlier view has its request released
        // before it is replaced.
        if (this.prefetchPageAdView != null) {
            AdLogger.error("addPrefetchPageAdView while adView is not null, release!");
            releaseViewAdRequest(prefetchPageAdView);
        }
        this.prefetchPageAdView = adView;
        this.prefetchPageAdView.setTag(adRequest);
    }

    void addPrefetchChapterAdView(View adView, AdRequest adRequest) {
        if (this.prefetchChapterAdView != null) {
            AdLogger.error("addPrefetchChapterAdView while adView is not null, release!");
            releaseViewAdRequest(prefetchChapterAdView);
        }
        this.prefetchChapterAdView = adView;
        this.prefetchChapterAdView.setTag(adRequest);
    }

    public void destroy() {
        emptyView = null;
        releaseAllViews();
    }

    /**
     * Compares tags by identity. Returns true if the request belongs to any page slot or to either
     * waiting prefetched view.
     */
    boolean isRequestShown(AdRequest adRequest) {
        if (adRequest == null) {
            return false;
        }
        int size = adViews.size();
        for (int i = 0; i < size; i++) {
            int key = adViews.keyAt(i);
            View view = adViews.get(key);
            if (view != null && view.getTag() == adRequest) {
                return true;
            }
        }
        boolean isPrefetchPage = prefetchPageAdView != null && prefetchPageAdView.getTag() == adRequest;
        boolean isPrefetchChapter = prefetchChapterAdView != null && prefetchChapterAdView.getTag() == adRequest;
        return isPrefetchPage || isPrefetchChapter;
    }

    /**
     * Releases the request of every cached page view and clears the slots, stops all layout
     * watching, then releases and drops both waiting prefetched views.
     */
    public void releaseAllViews() {
        int size = adViews.size();
        for (int i = 0; i < size; i++) {
            int key = adViews.keyAt(i);
            View view = adViews.get(key);
            releaseViewAdRequest(view);
        }
        adViews.clear();
        layoutWatcher.unwatchAll();
        releaseViewAdRequest(prefetchPageAdView);
        prefetchPageAdView = null;
        releaseViewAdRequest(prefetchChapterAdView);
        prefetchChapterAdView = null;
    }

    public void releasePrefetchPageAdView() {
        releaseViewAdRequest(prefetchPageAdView);
        prefetchPageAdView = null;
    }

    void releasePrefetchChapterAdView() {
        releaseViewAdRequest(prefetchChapterAdView);
        prefetchChapterAdView = null;
    }

    /**
     * Passing null as the kind makes this a pure lookup: it never claims a prefetched view and
     * never stores a placeholder.
     */
    public View getAdView(int index) {
        return fetchAdView(index, null);
    }

    public View getDefaultAdView() {

        // Created once and reused; its image is set again on every call so that a theme switch
        // shows the matching artwork.
        if (defaultImageView == null) {
            defaultImageView = new ImageView(context);
            defaultImageView.setPadding(ResourceUtils.px(R.dimen.zx_distance_20), ResourceUtils.px(R.dimen.zx_ad_reader_insertion_extra_padding_v), ResourceUtils.px(R.dimen.zx_distance_20), 0);
            defaultImageView.setOnClickListener(v -> {
                // 解决穿透问题
            });
        }

        if (ReadingConfig.getInstance().getThemeStyle() instanceof NightTheme) {
            defaultImageView.setImageResource(R.drawable.zx_reader_ic_ad_insertion_default_night);
        } else {
            defaultImageView.setImageResource(R.drawable.zx_reader_ic_ad_insertion_default);
        }
        return defaultImageView;
    }

    /**
     * Unlike fetchAdView, this discards a stored placeholder first. For example, if index 5 holds
     * emptyView, the entry is removed, and fetchAdView can then claim a prefetched page view that
     * arrived later.
     */
    public View obtainAdView(int index, Boolean isChapter) {
        View view = adViews.get(index);
        if (view != null && view != emptyView) {
            return view;
        } else {
            adViews.remove(index);
        }
        return fetchAdView(index, isChapter);
    }

    public View fetchAdView(int index, Boolean isChapter) {
        View view = adViews.get(index);
        // Only fills a slot when the index has no entry yet and the caller says which prefetched
        // view to use.
        if (view == null && isChapter != null) {
            boolean usePrefetchView = false;
            // Claiming a prefetched view clears its field, so a view sits either in a page slot or
            // in a prefetch field, never in both.
            view = isChapter ? prefetchChapterAdView : prefetchPageAdView;
            if (view != null) {
                if (isChapter) {
                    prefetchChapterAdView = null;
                } else {
                    prefetchPageAdView = null;
                }
                usePrefetchView = true;

            } else {
                view = emptyView;
            }
            // The placeholder is stored too, so later fetches for this index return null without
            // claiming a prefetched view meant for another page.
            adViews.put(index, view);
            if (usePrefetchView) {
                //如果用的是预加载的广告view，可能没有测量完全，需要加入监听
                layoutWatcher.watchView(view);
                trimViews(index);
            }

        }
        // Callers never see the placeholder; they get null and fall back to their own default.
        return view == emptyView ? null : view;
    }

    /**
     * Keeps the requested index plus the closest lower and closest higher keys. For example, with
     * keys {1,3,4,6,9} and index 4, prev is 3 and next is 6, so 1 and 9 are removed. With fewer
     * than three entries, nothing is trimmed.
     */
    private void trimViews(int index) {
        //只保留当前页和前后相邻的页
        int max = 3;
        int size = adViews.size();
        if (size < max) {
            return;
        }
        int prevIndex = -1;
        int nextIndex = -1;
        for (int i = 0; i < size; i++) {
            int pageIndex = adViews.keyAt(i);
            if (pageIndex > index) {
                //是下一页
                nextIndex = nextIndex == -1 ?
                        pageIndex : Math.min(nextIndex, pageIndex);
            } else if (pageIndex < index) {
                //是前一个
                prevIndex = prevIndex == -1 ? pageIndex : Math.max(prevIndex, pageIndex);
            }
        }
        //倒序遍历，删除时不影响未遍历的下标
        for (int i = size - 1; i >= 0; i--) {
            int pageIndex = adViews.keyAt(i);
            // Each evicted view is unwatched and has its request released before its slot is
            // removed; only real ad views, not placeholders or nulls, are passed to
            // DialogBridge.forward.
            if (pageIndex != index && pageIndex != prevIndex && pageIndex != nextIndex) {
                View view = adViews.get(pageIndex);
                layoutWatcher.unwatchView(view);
                releaseViewAdRequest(view);
                adViews.remove(pageIndex);
                if (view != null && view != emptyView) {
                    DialogBridge.forward(view);
                }
            }
        }
    }

    /**
     * Does nothing for a null view or a tag that is not an AdRequest, so placeholders and the
     * default image are skipped.
     */
    private void releaseViewAdRequest(View view) {
        if (view == null) {
            return;
        }
        if (view.getTag() instanceof AdRequest) {
            AdRequest adRequest = (AdRequest) view.getTag();
            AdLogger.debug("releaseViewAdRequest adRequest : " + adRequest);
            adRequest.release();
        }
    }

    public boolean hasPrefetchChapterAdView() {
        return prefetchChapterAdView != null;
    }

}
