/*
 * Drives the reader's video and splash ads from page turns: outside landscape, each onReaderPage
 * call picks a strategy stage for the book, then tries to show a held presenter and then to
 * prefetch the next one. At most one presenter is held at a time. A video presenter arrives
 * through the load listener's onVideoLoad, while a splash presenter is created at once. The loaded
 * and shown index sets stop repeat loads and shows at the same page or chapter index until the
 * stage changes or state is reset. Lifecycle calls go to the single live AdRequest, which
 * releaseAll and destroy release.
 */
package com.lanrera.zxbook.reader.ad.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.fullscreenvideo.FullScreenVideoAdConfig;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyHelper;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.ad.strategy.FrequencyChecker;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.render.PageLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReaderAdController {
    private final AdStrategyHelper strategySelector;
    /**
     * Indexes for which a load was already started.
     */
    private Set<Integer> loadedIndexes = new HashSet<>();
    /**
     * Indexes at which an ad was shown, so each index shows at most once until a reset.
     */
    private Set<Integer> shownIndexes = new HashSet<>();
    /**
     * True while a load is in flight, which blocks a second load; the video listener clears it on
     * success or error.
     */
    private boolean loading = false;
    private FragmentActivity activity;

    /**
     * Last non-null stage found; it is compared by identity to detect a stage change.
     */
    private @Nullable AdStrategyBean.Strategy.Stage currentStage;
    /**
     * The one ready-to-show ad; while non-null it enables showing and blocks further loads.
     */
    private AdPresenter fullScreenAd;
    /**
     * Request from the last video load, kept for lifecycle forwarding and release; a splash load
     * leaves it null.
     */
    private @Nullable AdRequest adRequest;
    private BookModel pageModel;

    public ReaderAdController(FragmentActivity activity, AdStrategyHelper strategyHelper) {
        this.activity = activity;
        this.strategySelector = strategyHelper;
    }

    public void onReaderPage(BookModel model, PageLayout reader, int intervalTypeSize) {
        // Returns before any state changes, so the presenter and index sets stay as they were.
        if (ReadingConfig.getInstance().isLandscape()) { //横屏时不加载
            return;
        }
        this.pageModel = model;
        FrequencyChecker checker = new FrequencyChecker(model, reader, intervalTypeSize);

        List<PositionCode> codes = new ArrayList<>();
        codes.add(PositionCode.fullscreen_video);
        codes.add(PositionCode.reader_pop_splash);
        // Both position codes are offered, so the chosen stage decides whether a video or a splash
        // ad is used.
        AdStrategyBean.Strategy.Stage stage = strategySelector.findStageForBook(model, codes);
        if (stage != null) {
            // A different stage object cancels any held presenter and clears both index sets, so
            // frequency counting starts over for it.
            if (currentStage != stage) {
                currentStage = stage;
                resetState();
            }
            // Show runs before load: a presenter consumed here sets fullScreenAd to null, letting
            // tryLoadAd start the next prefetch in the same call.
            tryShowAd(stage, checker);
            tryLoadAd(stage, checker);
        } else {
            // With no matching stage the presenter is cancelled and the sets cleared, but
            // currentStage keeps its old value.
            resetState();
        }
    }

    public void onResume() {
        if (adRequest != null) {
            adRequest.onResume();
        }
    }

    public void onPause() {
        if (adRequest != null) {
            adRequest.onPause();
        }
    }

    public void releaseAll() {
        // Unlike destroy, this also clears loading, so a new load can start even if the released
        // request never reported back.
        resetState();
        releaseRequest();
        loading = false;
    }

    public void destroy() {
        resetState();
        releaseRequest();
    }

    private void tryShowAd(@NonNull AdStrategyBean.Strategy.Stage stage, FrequencyChecker checker) {
        boolean show = false;
        int index = 0;
        // Only a held presenter can be shown; the index is the page index for page units or the
        // chapter index for chapter units, and any other unit leaves show false.
        if (fullScreenAd != null) {
            int frequencyValue = stage.frequencyValue;
            switch (stage.frequencyUnit) {
                case page:
                    index = checker.getCurrentPageIndex();
                    show = matchesPageFrequency(checker, frequencyValue);
                    break;
                case chapter:
                    index = checker.getChapterCount();
                    show = matchesChapterFrequency(checker, frequencyValue);
                    break;
            }
        }
        if (show) {
            showIfAllowed(index);
        }

    }

    private boolean matchesPageFrequency(FrequencyChecker checker, int frequencyValue) {
        return checker.isFrequencyHit(frequencyValue);
    }

    private boolean matchesChapterFrequency(FrequencyChecker checker, int frequencyValue) {
        return checker.isChapterFrequencyHit(frequencyValue);
    }

    private void tryLoadAd(@NonNull AdStrategyBean.Strategy.Stage stage, FrequencyChecker checker) {
        boolean load = false;
        int index = 0;
        // Prefetch only while nothing is held; page units look interval pages ahead, chapter units
        // match the preceding chapter's last pages.
        if (fullScreenAd == null) {
            // 还没加载
            int frequencyValue = stage.frequencyValue;
            // Splash stages read their own prefetch distance from config, other stages the general
            // window value.
            int intervalTypeSize = getPrefetchInterval(stage.positionCode);
            switch (stage.frequencyUnit) {
                case page:
                    index = checker.getCurrentPageIndex();
                    load = matchesPageFrequencyWithInterval(checker, frequencyValue, intervalTypeSize);
                    break;
                case chapter:
                    index = checker.getChapterCount();
                    load = matchesChapterFrequencyWithInterval(checker, frequencyValue, intervalTypeSize);
                    break;
            }
        }
        if (load) {
            loadAdForIndex(stage, index);
        }
    }

    private int getPrefetchInterval(PositionCode positionCode) {
        if (positionCode == PositionCode.reader_pop_splash) { //开屏广告特殊处理
            return AdConfig2.READER_WINDOW_SPLASH_AD_PREFETCH_INTERVAL.getIntValue();
        } else {
            return AdConfig2.READER_WINDOW_AD_PREFETCH_INTERVAL.getIntValue();
        }
    }

    private boolean matchesPageFrequencyWithInterval(FrequencyChecker checker, int frequencyValue, int intervalTypeSize) {
        return checker.isFrequencyHitAfter(frequencyValue, intervalTypeSize);
    }

    private boolean matchesChapterFrequencyWithInterval(FrequencyChecker checker, int frequencyValue, int intervalTypeSize) {
        return checker.isLastPageChapterHit(frequencyValue, intervalTypeSize);
    }

    private boolean isIndexLoaded(int index) {
        return loadedIndexes.contains(index);
    }

    private boolean isIndexNotShown(int index) {
        return !shownIndexes.contains(index);
    }

    private void loadAdForIndex(@NonNull AdStrategyBean.Strategy.Stage stage, int index) {
        // 已经有广告、正在加载广告、该序号已加载过时，都不重复加载
        if (fullScreenAd != null) {
            AdLogger.debug("loadFullScreenAd while fullScreenVideoAd not null, skip load");
            return;
        }

        if (loading) {
            AdLogger.debug("loadFullScreenAd while loading ad, skip load");
            return;
        }

        if (isIndexLoaded(index)) {
            AdLogger.debug("loadFullScreenAd while index had load, index = " + index);
            return;
        }

        // Marked before the request starts, so this index is not loaded again even if the load
        // fails.
        loadedIndexes.add(index);
        // Any earlier request is released before a new one replaces adRequest.
        releaseRequest();
        switch (stage.positionCode) {
            case fullscreen_video:
                loading = true;
                AdLogger.debug("load fullscreen ad, index = " + index);
                adRequest = requestFullScreenAd(stage);
                break;
            case reader_pop_splash:
                AdLogger.debug("load splash ad, index = " + index);
                loading = true;
                loadSplashAd(stage);
                break;
        }
    }

    private AdRequest requestFullScreenAd(@NonNull AdStrategyBean.Strategy.Stage stage) {
        FullScreenVideoAdConfig config = new FullScreenVideoAdConfig();
        config.setPositionCode(stage.positionCode);
        // Event data tags the load with the stage; stageHasExposed is -1 when the stage's index
        // flag is false.
        config.setEventBean(new EventBean.Builder()
                .setPageName("reader")
                .setStrategyId(stage.strategyId)
                .setStage(stage.stageIndex)
                .setStageHasExposed(stage.index ? (stage.hasExposed) : -1)
                .setStageTotalExposed(stage.totalExposed)
                .build());
        config.setActivity(activity);
        config.setHorizontal(ReadingConfig.getInstance().isLandscape());
        config.setListener(new ZXFullScreenVideoAdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest request) {
                // Clearing loading on success and on error lets a later page start another load.
                loading = false;
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, @Nullable AdRequest request) {
                loading = false;
            }

            @Override
            public void onVideoLoad(ZXFullScreenVideoAd ad) {
                // Only here does the ad become showable, so tryShowAd has nothing to show until
                // this callback runs.
                fullScreenAd = new VideoAdPresenter(ad);
            }

            @Override
            public void onVideoAdCached(ZXFullScreenVideoAd ad) {

            }

            @Override
            public void onAdExposed() {
                // Exposure counts toward the stage captured when this load was requested, even if
                // currentStage has changed since.
                strategySelector.recordExposure(stage);
            }

            @Override
            public void onVideoAdClose() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdStats(String event, Map<String, String> params) {

            }

            @Override
            public void onVideoSkipped() {

            }
        });
        return AdLoader.load(config);
    }

    private void loadSplashAd(@NonNull AdStrategyBean.Strategy.Stage stage) {
        // No network request is made: the presenter is ready at once and only launches the splash
        // screen when shown, so loading is cleared right away.
        fullScreenAd = new SplashAdPresenter(stage, 3010);
        loading = false;
    }

    private void showIfAllowed(int index) {
        // Dropping the presenter after show means each load gives at most one show.
        if (fullScreenAd != null && isIndexNotShown(index)) {
            shownIndexes.add(index);
            fullScreenAd.show(activity);
            fullScreenAd = null;
        }
    }

    private void resetState() {
        if (fullScreenAd != null) {
            fullScreenAd.cancel();
            fullScreenAd = null;
        }
        loadedIndexes.clear();
        shownIndexes.clear();
    }

    private void releaseRequest() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    public void reportExposure() {
        // Records against the last stage found; does nothing before the first one.
        if (currentStage != null) {
            strategySelector.recordExposure(currentStage);
        }
    }
}
