/*
 * Runs reader interstitial ads for both page turns and chapter ends. It owns one AdViewCache, one
 * AdLayoutWatcher and two AdPrefetchers that share them, one in page mode and one in chapter mode.
 * prepareAd runs per page: each path picks a strategy stage for its position codes, drops its
 * prefetched view when the stage object changes, triggers a prefetch, and pulls a view for the
 * current page when the checker reports a frequency hit. drawInterstitialAd paints that view,
 * centred, into the page bitmap with a header title, while showAd puts the live view into the
 * container. A size change redraws the current page.
 */
package com.lanrera.zxbook.reader.ad.Interstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.util.ViewUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ad.AdStrategyBean.Strategy;
import com.lanrera.zxbook.reader.ad.AdStrategyHelper;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.ad.strategy.FrequencyChecker;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.reader.render.ParagraphPainter;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.utils.BitmapUtils;
import com.lanrera.zxbook.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdController implements AdLayoutWatcher.SizeChangeListener {

    private final AdViewCache adViewPool;
    private final AdStrategyHelper stageSelector;
    private final ParagraphPainter pagePainter = new ParagraphPainter();
    private final ReaderController readerDataProvider;
    /**
     * Created during field initialisation with this controller as its listener, so it already
     * exists when the constructor builds the pool and prefetchers that take it.
     */
    private final AdLayoutWatcher sizeProvider = new AdLayoutWatcher(this);
    private final AdPrefetcher pagePrefetcher;
    private final AdPrefetcher chapterPrefetcher;
    /**
     * Local books get no prefetch until this time; see prefetchWithStage.
     */
    private long sessionStartTime;
    /**
     * pageCount and firstPage are only read by canShowAd.
     */
    private int pageCount;
    private boolean firstPage;
    private InterstitialAdContainer adContainer;
    private BookModel book;

    /**
     * Last stage used by each path, compared by reference. A different object, even one with equal
     * fields, releases the matching prefetched view.
     */
    private Strategy.Stage interstitialStage;
    private Strategy.Stage chapterEndStage;

    /**
     * @param activity           宿主 Activity
     * @param readerDataProvider 阅读器数据提供者
     * @param stageSelector      策略获取器
     * @param adFreeCallback     免广告按钮点击回调，包括page和chapter
     */
    public InterstitialAdController(Activity activity, ReaderController readerDataProvider, AdStrategyHelper stageSelector, AdFreeCallback adFreeCallback) {
        this.adViewPool = new AdViewCache(sizeProvider, activity);
        this.readerDataProvider = readerDataProvider;
        this.stageSelector = stageSelector;
        // Both prefetchers share the pool, size watcher, strategy helper and ad-free callback; the
        // last argument selects page or chapter mode.
        this.pagePrefetcher = new AdPrefetcher(activity, adFreeCallback, stageSelector, sizeProvider, adViewPool, false);
        this.chapterPrefetcher = new AdPrefetcher(activity, adFreeCallback, stageSelector, sizeProvider, adViewPool, true);
    }

    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setAdContainer(InterstitialAdContainer adContainer) {
        this.adContainer = adContainer;
    }

    public void setBook(BookModel bookModel) {
        this.book = bookModel;
    }

    public void onResume() {
        pagePrefetcher.onResume();
        chapterPrefetcher.onResume();
    }

    public void onPause() {
        pagePrefetcher.onPause();
        chapterPrefetcher.onPause();
    }

    public void destroy() {
        // destroy stops size watching, destroys the pool and cancels both prefetchers. reset,
        // below, only releases pooled views and clears the prefetchers' fetched indexes and
        // loading flags.
        sizeProvider.unwatchAll();
        adViewPool.destroy();
        pagePrefetcher.cancel();
        chapterPrefetcher.cancel();
    }

    public void reset() {
        adViewPool.releaseAllViews();
        pagePrefetcher.reset();
        chapterPrefetcher.reset();
    }

    public void drawInterstitialAd(Bitmap viewBitmap, PageLayout readerInfo) {
        int layoutIndex = readerInfo.getLayoutIndex();
        View adView = adViewPool.getAdView(layoutIndex);
        if (adView == null) {
            AdLogger.error("drawReaderInterstitialAd: adView == null");
            return;
        }
        // A detached view that has never been measured is measured and laid out through the
        // container so it can be drawn off-screen. A view that already has a parent keeps its own
        // layout.
        if (adContainer != null && adView.getMeasuredWidth() == 0 && adView.getParent() == null) {
            adContainer.measureAndLayout(adView);
        }
        // prepareView runs only on a view that has a size.
        if (adView.getMeasuredWidth() > 0 && adView.getMeasuredHeight() > 0) {
            ViewUtils.prepareView(adView);
        }
        Bitmap bitmap = BitmapUtils.fromView(adView);
        if (bitmap == null) {
            AdLogger.error("drawReaderInterstitialAd: adBitmap == null");
            return;
        }
        //广告View宽高
        int adBitmapWidth = bitmap.getWidth();
        int adBitmapHeight = bitmap.getHeight();
        //阅读器View宽高
        int bitmapWidth = viewBitmap.getWidth();
        int bitmapHeigth = viewBitmap.getHeight();
        // The ad bitmap is centred at its own size; it is not scaled, because the destination rect
        // matches the bitmap. Example: a 1080 by 1920 page and a 960 by 600 ad give left 60, top
        // 660, right 1020, bottom 1260.
        Rect rect = new Rect();
        //广告位中间
        rect.left = (bitmapWidth - adBitmapWidth) / 2;
        rect.right = rect.left + adBitmapWidth;
        rect.top = (bitmapHeigth - adBitmapHeight) / 2;
        rect.bottom = rect.top + adBitmapHeight;
        Canvas canvas = new Canvas(viewBitmap);
        canvas.drawBitmap(bitmap, null, rect, null);
        // The header is drawn after the ad, on the same canvas.
        paintAd(readerInfo, canvas);
    }

    /**
     * 绘制广告页面
     *
     * @param readerInfo 排版信息
     */
    private void paintAd(PageLayout readerInfo, Canvas canvas) {
        //绘制页眉信息
        ReadPosition readPosition = readerInfo.getStartPosition();
        if (readPosition == null) {
            AdLogger.error("paint: mStartPosition == null");
            return;
        }
        // If the start position, the book or the chapter is missing, no header is drawn and the
        // page shows only the ad.
        BookModel bookMode = readerDataProvider.getBookInfo();
        if (bookMode == null) {
            AdLogger.error("drawReaderInterstitialAd: ");
            return;
        }
        Chapter currentChapter = bookMode.getChapterById(readPosition.chapterId);
        if (currentChapter == null) {
            AdLogger.error("paint: chapter == null");
            return;
        }
        // 位置在章节末尾时，取本章最后一页的起始位置
        if (readPosition.paragraphIndex == Integer.MAX_VALUE) {
            // Integer.MAX_VALUE as the paragraph index is handled as the chapter end and replaced
            // by the start position of the chapter's last page.
            readPosition = currentChapter.getPositionAt(currentChapter.getPages().size() - 1);
            if (readPosition == null) {
                AdLogger.error("paint: pageStartPosition == null");
                return;
            }
        }
        String title;
        // Before the chapter's content the title is the book path; otherwise it is the chapter
        // name.
        if (currentChapter.isPositionBefore(readPosition)) {
            //在第一页
            title = bookMode.getBookPath();
        } else {
            title = currentChapter.getName();
        }
        pagePainter.drawParagraphs(canvas, title);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // A new ad size changes what drawInterstitialAd produces, so the current page is redrawn.
        readerDataProvider.refreshPage(PageType.CURRENT, false);
    }

    /**
     * @param layoutIndex {@link com.lanrera.zxbook.reader.render.PageLayout#getLayoutIndex()}
     */
    public void showAd(int layoutIndex, boolean interstitialPage) {
        // Nothing happens without a container, or while the container already shows an ad.
        if (adContainer == null || adContainer.hasAdView()) {
            return;
        }
        View adView = adViewPool.getAdView(layoutIndex);
        if (adView != null) {
            // The container's layout params are cast to LinearLayout.LayoutParams, so the
            // container must sit inside a LinearLayout. The params are centred with no top margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = 0;
            // The container is always told this is an interstitial page, so its scroll-close roll
            // uses the interstitial rate.
            adContainer.showAdView(adView, layoutParams, true);
            // When the view's tag holds its AdRequest, that request is resumed now that the ad is
            // on screen.
            if (adView.getTag() instanceof AdRequest) {
                AdRequest adRequest = (AdRequest) adView.getTag();
                adRequest.onResume();
                AdLogger.debug("showReaderAdContainer getAdRequest : " + adRequest + " index : " + layoutIndex);
            }
        }
    }

    public boolean prepareAd(BookModel book, PageLayout currentLayout, int pageIndex) {
        setBook(book);
        // Both paths always run, so both prefetches are attempted on every call. The result is
        // true when either path has a view for the current page.
        boolean pageAdPrepared = prefetchPageAd(book, currentLayout, pageIndex);
        boolean chapterEndAdPrepared = prefetchChapterEndAd(book, currentLayout, pageIndex);
        return pageAdPrepared || chapterEndAdPrepared;
    }

    /**
     * 预拉取翻页插页广告
     */
    private boolean prefetchPageAd(BookModel book, PageLayout readerInfo, int pageIndex) {
        List<PositionCode> positionCodes = new ArrayList<>();
        positionCodes.add(PositionCode.interstitial);
        positionCodes.add(PositionCode.permanent_free_feed_page);
        Strategy.Stage stage = stageSelector.findStageForBook(book, positionCodes);
        final FrequencyChecker checker = new FrequencyChecker(book, readerInfo, pageIndex);
        // The view is looked up before the prefetch, so only a view already in the pool, or one
        // pulled below, counts toward the result.
        View adView = adViewPool.getAdView(checker.getCurrentPageIndex());
        if (stage != null) {
            if (interstitialStage != stage) {
                // reset view
                interstitialStage = stage;
                adViewPool.releasePrefetchPageAdView();
            }

            prefetchWithStage(book, stage, checker, false);
            // A pooled view is pulled for the current page only when the page has none yet and the
            // page frequency is hit.
            if (adView == null && checker.isFrequencyHit(stage.frequencyValue)) {
                adView = adViewPool.fetchAdView(checker.getCurrentPageIndex(), false);
            }
        } else {
            // Without a matching stage, the prefetched page view is released.
            adViewPool.releasePrefetchPageAdView();
        }
        return adView != null;
    }

    /**
     * 使用一个确定的策略 Stage 来获取广告
     *
     * @param book      阅读的书本
     * @param stage     广告策略
     * @param checker   频率检测
     * @param chapterEnd 章末插页标志
     */
    private void prefetchWithStage(BookModel book, @NonNull Strategy.Stage stage, FrequencyChecker checker, boolean chapterEnd) {
        // 未到开始时间的本地书不预拉取广告
        if ((TimeUtils.now() <= sessionStartTime && book instanceof LocalBook)) {
            // Local books get no prefetch until the session start time has passed; other books are
            // not held back here.
            return;
        }
        AdPrefetcher prefetcher = chapterEnd ? chapterPrefetcher : pagePrefetcher;
        // The ad-free button is always off for these prefetches.
        prefetcher.prefetch(stage, checker, book, false, "");
    }

    public boolean canShowAd() {
        // Requires a local book, ads not disabled by the build flag, and either a positive page
        // count or a page that is not the first. Example: firstPage true with pageCount 0 gives
        // false.
        return book instanceof LocalBook && !BuildFlags.adDisabled && (pageCount > 0 || !firstPage);
    }

    /**
     * 预拉取章末插页广告
     */
    private boolean prefetchChapterEndAd(BookModel book, PageLayout readerInfo, int pageIndex) {
        List<PositionCode> chapterPosition = new ArrayList<>();
        chapterPosition.add(PositionCode.chapter_end_interstitial);
        chapterPosition.add(PositionCode.permanent_free_feed);
        Strategy.Stage stage = stageSelector.findStageForBook(book, chapterPosition);
        final FrequencyChecker checker = new FrequencyChecker(book, readerInfo, pageIndex);
        View adView = adViewPool.getAdView(checker.getCurrentPageIndex());
        if (stage != null) {
            if (chapterEndStage != stage) {
                // reset view
                chapterEndStage = stage;
                adViewPool.releasePrefetchChapterAdView();
            }
            prefetchWithStage(book, stage, checker, true);
            // Same as the page path, but checked against the chapter frequency and asking the pool
            // for the chapter view.
            if (adView == null && checker.isChapterFrequencyHit(stage.frequencyValue)) {
                adView = adViewPool.fetchAdView(checker.getCurrentPageIndex(), true);
            }
        } else {
            adViewPool.releasePrefetchChapterAdView();
        }
        return adView != null;
    }

    public void onChapterLoaded(BookModel book, PageLayout layout, int pageIndex) {
    }

    /**
     * 免广告按钮点击回调，包括page和chapter
     */
    public interface AdFreeCallback {
        void onAdFree();
    }
}
