/*
 * Loads one feed ad ahead of time for a reader layout index and stores its view in the shared
 * AdViewCache. The view goes in the page slot, or in the chapter slot when chapterMode is set.
 * prefetch first asks shouldPrefetch whether the FrequencyChecker, given the stage interval and
 * the configured prefetch interval, calls for a load now, and then hands off to
 * prefetchPageWithCallback. That method skips layout indexes it has already fetched, allows one
 * request in flight through the loading flag, and keeps the live AdRequest so lifecycle calls can
 * reach it. reset forgets the fetched indexes, while cancel drops the pending request.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.ad.AdStrategyBean.Strategy;
import com.lanrera.zxbook.reader.ad.AdStrategyHelper;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdController.AdFreeCallback;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.ad.strategy.FrequencyChecker;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.model.BookModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按页或按章节预拉取插页广告，拉取到的广告 View 放入缓存
 */
public class AdPrefetcher {
    private final Activity activity;
    private final AdLayoutWatcher sizeProvider;
    private final AdViewCache adViewPool;
    private final AdStrategyHelper stageSelector;
    private final boolean chapterMode;
    private final AdFreeCallback adFreeCallback;

    /**
     * Layout indexes already requested. An index is added before its load starts, so a failed load
     * is not retried for that index until reset clears the set.
     */
    private Set<Integer> fetchedPageIndexes = new HashSet<>();
    /**
     * Request owned by this prefetcher. It is cleared when its view is handed to the pool, on
     * error, or on release, so lifecycle calls only reach a request that has not been passed on.
     */
    private AdRequest prefetchAdRequest;
    /**
     * True from the start of a load until the loader reports success or error. While it is set,
     * new prefetches are dropped without recording their index.
     */
    private boolean loading;

    public AdPrefetcher(Activity activity, AdFreeCallback callback, AdStrategyHelper stageSelector, AdLayoutWatcher sizeProvider, AdViewCache adViewPool, boolean chapterMode) {
        this.activity = activity;
        this.adFreeCallback = callback;
        this.stageSelector = stageSelector;
        this.sizeProvider = sizeProvider;
        this.adViewPool = adViewPool;
        this.chapterMode = chapterMode;
    }

    public void prefetch(@NonNull Strategy.Stage stage, FrequencyChecker checker,
                         BookModel book, boolean showAdFree, String adFreeText) {
        // The layout is read before the check, but only its index is used, as the key for skipping
        // repeats.
        PageLayout layout = checker.getReaderInfo();
        if (shouldPrefetch(stage, checker)) {
            int layoutIndex = layout.getLayoutIndex();
            prefetchPage(layoutIndex, layout, stage, book, showAdFree, adFreeText);
        }
    }

    public void onResume() {
        if (prefetchAdRequest != null) {
            prefetchAdRequest.onResume();
        }
    }

    public void onPause() {
        if (prefetchAdRequest != null) {
            prefetchAdRequest.onPause();
        }
    }

    public void reset() {
        // reset all
        fetchedPageIndexes.clear();
        // prefetchAdRequest is left as it is, so a request still in flight is not released here.
        loading = false;
    }

    public void cancel() {
        releaseAdRequest();
        loading = false;
    }

    private void releaseAdRequest() {
        // A request whose view the pool reports as shown stays alive and stays referenced here.
        // Only an unshown request is released and forgotten.
        if (prefetchAdRequest != null && !adViewPool.isRequestShown(prefetchAdRequest)) {
            AdLogger.error("releaseViewAdRequest adRequest : " + prefetchAdRequest);
            prefetchAdRequest.release();
            prefetchAdRequest = null;
        }
    }

    private void applyStrategy(Strategy.Stage stage) {
        stageSelector.recordExposure(stage);
    }

    private String scopeName() {
        return chapterMode ? "chapter" : "page";
    }

    private boolean shouldPrefetch(@NonNull Strategy.Stage stage, @NonNull FrequencyChecker checker) {
        int pageAdInterval = stage.frequencyValue;
        int prefetchTiming = AdConfig2.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue();

        if (chapterMode) {
            boolean chapterFrequencyBlocked = checker.isChapterFrequencyHit(stage.frequencyValue);
            boolean pageAdDisplayed = adViewPool.getAdView(checker.getCurrentPageIndex()) != null;
            boolean prefetchedChapterAdAvailable = adViewPool.hasPrefetchChapterAdView();

            // In chapter mode, a load is blocked only when the chapter frequency is hit and an ad
            // is already available, either for the current page or as a prefetched chapter view.
            // Otherwise the checker's last-page timing decides. Example: frequency hit, no page
            // view and no chapter view give preventPrefetchForChapter false, so isLastPageTiming
            // alone decides.
            boolean preventPrefetchForChapter = chapterFrequencyBlocked && (pageAdDisplayed || prefetchedChapterAdAvailable);
            boolean isLastPageTiming = checker.isLastPageChapterHit(pageAdInterval, prefetchTiming);
            return !preventPrefetchForChapter && isLastPageTiming;
        } else {
            boolean blockedByFrequency = !checker.isFrequencyHitAfter(pageAdInterval, prefetchTiming);
            return !blockedByFrequency;
        }
    }

    /**
     * 预拉取插页广告
     *
     * @param layoutIndex {@link PageLayout#getLayoutIndex()}
     */
    public void prefetchPage(int layoutIndex, PageLayout readerInfo, Strategy.Stage strategy, BookModel book, boolean showAdFree, String adFreeText) {
        prefetchPageWithCallback(layoutIndex, readerInfo, strategy, book, showAdFree, adFreeText, null);
    }

    /**
     * The checks run in a fixed order. A missing position code or an already fetched index returns
     * before any stat is sent. The prefetch stat is then reported together with the loading flag,
     * so skips caused by a load in flight are still counted. Only after that does the loading
     * check return.
     */
    public void prefetchPageWithCallback(int layoutIndex, PageLayout readerInfo, Strategy.Stage stage, BookModel book, boolean showAdFree, String adFreeText, PrefetchListener callback) {
        // 检查广告策略CODE
        if (stage.positionCode == null) {
            AdLogger.error("prefetchAd while positionCode is null");
            return;
        }
        // 检查当前PageIndex是否请求过
        if (this.fetchedPageIndexes.contains(layoutIndex)) {
            return;
        }

        // 预请求上报
        StatTracker2.reportPrefetch(layoutIndex, stage.positionCode, this.loading);

        // 检查是否正在请求广告, 请求互斥
        if (this.loading) {
            // The index is not recorded on this path, so the same index can be requested again
            // once loading clears.
            AdLogger.error("prefetchAd while loading ad, skip load");
            return;
        }
        AdLogger.debug("prefetchAd " + scopeName() + " after pageIndex : " + layoutIndex + " pageInterval : " + stage.frequencyValue + " stage : " + stage);

        // 记录当前pageIndex并且拉取广告
        fetchedPageIndexes.add(layoutIndex);
        // Any earlier request that the pool does not show is released before a new request
        // replaces the field.
        releaseAdRequest();
        FeedAdConfig adConfig = new FeedAdConfig();
        // The timeout is five seconds, in milliseconds. The config asks for a single ad, sized by
        // the layout watcher and oriented by the reader's landscape setting.
        adConfig.setTimeout(5 * 1000);
        // hasExposed is reported only when stage.index is true; otherwise -1 is sent in its place.
        adConfig.setEventBean(new EventBean.Builder().setPageName("reader")
                .setStrategyId(stage.strategyId)
                .setStageHasExposed(stage.index ? stage.hasExposed : -1)
                .setStageTotalExposed(stage.totalExposed)
                .setStage(stage.stageIndex)
                .build());
        adConfig.setActivity(activity);
        adConfig.setAdCount(1);
        adConfig.setShowAdFreeBtn(showAdFree);
        adConfig.setHorizontal(ReadingConfig.getInstance().isLandscape());
        adConfig.setAdFreeTip(adFreeText);
        adConfig.setPositionCode(stage.positionCode);
        adConfig.setAdViewWidth(sizeProvider.getViewWidth());
        adConfig.setAdViewHeight(sizeProvider.getViewHeight());
        adConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdStats(String name, Map<String, String> map) {
            }

            @Override
            public void onAdExposed() {
                // Exposure is recorded on the strategy helper, so the stage counters move when the
                // ad is exposed, not when it loads.
                applyStrategy(stage);
                if (showAdFree) {
                    StatTracker2.reportEvent("show_feed_free_btn", "reader", null);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdFreeClicked() {
                adFreeCallback.onAdFree();
            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
                // Success only clears loading. The view arrives separately through
                // onAdViewCreated, and prefetchAdRequest stays set until then.
                AdPrefetcher.this.loading = false;
            }

            @Override
            public void onAdViewCreated(List<View> views, final AdRequest adRequest) {
                if (views != null && !views.isEmpty()) {
                    // 优先使用已保存的 prefetchAdRequest
                    final AdRequest actualRequest;
                    // The stored request is used when the callback passes none or passes the same
                    // instance. The field is then cleared so a later release cannot free a request
                    // the pool now holds. Any other request is taken from the callback, and the
                    // field is kept.
                    if (prefetchAdRequest != null && (adRequest == null || prefetchAdRequest == adRequest)) {
                        actualRequest = prefetchAdRequest;
                        prefetchAdRequest = null;
                    } else {
                        actualRequest = adRequest;
                        AdLogger.error("onAdViewCreated while prefetchAdRequest is null");
                    }
                    if (chapterMode) {
                        // Only the first view is stored, together with its request, in the chapter
                        // or page slot of the pool.
                        adViewPool.addPrefetchChapterAdView(views.get(0), actualRequest);
                    } else {
                        adViewPool.addPrefetchPageAdView(views.get(0), actualRequest);
                    }
                    if (callback != null) {
                        callback.onPrefetched(book, readerInfo);
                    }
                }
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                // The failed request is released and forgotten and loading is cleared. The index
                // stays recorded, so this layout index is not tried again until reset.
                if (adRequest != null) {
                    adRequest.release();
                }
                AdPrefetcher.this.prefetchAdRequest = null;
                AdPrefetcher.this.loading = false;
            }
        });
        // loading is set before AdLoader.load, so a success or error callback that fires before
        // load returns still leaves it false. The returned request is then kept as the one to
        // resume, pause or release.
        this.loading = true;
        this.prefetchAdRequest = AdLoader.load(adConfig);
        AdLogger.debug("prefetchAd " + scopeName() + " AdRequest pageIndex : " + layoutIndex + " request : " + this.prefetchAdRequest);
    }

    /**
     * Notified, with the book and layout passed to prefetchPageWithCallback, after a view has been
     * put in the pool.
     */
    public interface PrefetchListener {
        void onPrefetched(BookModel book, PageLayout readerInfo);
    }
}
