/*
 * Coordinates in-text insertion ads on reader pages. It decides which page to prefetch for, picks
 * a position code from the book type and the ad slot kind, paints the ad into the page bitmap, and
 * places the live view in an overlay container. It owns the layout watcher, with itself as the
 * size callback, and the view cache, and it shares both with the prefetcher, which fills the
 * cache. drawAd prefetches a configured number of pages ahead. When the current page has no cached
 * view, it paints the default image and prefetches the current page with this helper as listener,
 * so onPrefetched can then swap the real view into the container. When a placed prefetched view
 * first lays out with a real height, onSizeChanged redraws the current page.
 */
package com.lanrera.zxbook.reader.ad.insertion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.util.ViewLayoutUtils;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.utils.BitmapUtils;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.AdStrategyHelper;
import com.lanrera.zxbook.reader.ad.Interstitial.AdLayoutWatcher;
import com.lanrera.zxbook.reader.ad.Interstitial.AdPrefetcher;
import com.lanrera.zxbook.reader.ad.Interstitial.AdViewCache;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdContainer;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdController;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextPage;

public class InsertionAdHelper implements AdPrefetcher.PrefetchListener, AdLayoutWatcher.SizeChangeListener {
    /**
     * Created with this helper as its size callback, so a prefetched view that finishes layout
     * triggers a redraw of the current page.
     */
    private final AdLayoutWatcher layoutWatcher = new AdLayoutWatcher(this);
    private final AdViewCache viewCache;
    private final ReaderController readerView;
    private final AdStrategyHelper adStrategy;
    private final AdPrefetcher prefetcher;
    private InterstitialAdContainer adContainer;
    /**
     * Last stage resolved from the strategy; used as a fallback when a lookup finds none, and a
     * change here releases the waiting page ad.
     */
    private AdStrategyBean.Strategy.Stage adStage;
    /**
     * While TimeUtils.currentTime() is at or before this value, local books get no prefetch at
     * all.
     */
    private long suppressUntilTime;

    public InsertionAdHelper(Activity activity, ReaderController view, AdStrategyHelper adStrategy, InterstitialAdController.AdFreeCallback adFreeCallback) {
        this.viewCache = new AdViewCache(layoutWatcher, activity);
        this.readerView = view;
        this.adStrategy = adStrategy;
        prefetcher = new AdPrefetcher(activity, adFreeCallback, adStrategy, layoutWatcher, viewCache, false);
    }

    public boolean hasAdOnPage(BookModel bookModel, PageLayout page) {
        PageInfo pageInfo = bookModel.findPage(page.getPosition());
        return pageInfo != null && pageInfo.hasAd();
    }

    /**
     * Vertical offset where the ad starts on the page, taken from PageInfo; 0 when the page is not
     * found.
     */
    private int getAdTopOffset(BookModel bookModel, PageLayout page) {
        int offsetY = 0;
        PageInfo pageInfo = bookModel.findPage(page.getPosition());
        if (pageInfo != null) {
            offsetY = pageInfo.getStartWithAd();
        }
        return offsetY;
    }

    public void setSuppressUntilTime(long suppressUntilTime) {
        this.suppressUntilTime = suppressUntilTime;
    }

    public void prefetchCurrent(BookModel bookModel, PageLayout page) {
        // Offset 0 with this helper as listener, so a completed fetch goes to onPrefetched and
        // updates the container.
        prefetchFromOffset(bookModel, page, 0, this);
    }

    @Override
    public void onPrefetched(final BookModel bookModel, PageLayout adPage) {
        Logger.d("InsertionAdHelper", "insertionAdHelper onAdLoaded readPage : " + adPage);
        updateAdContainer(bookModel, adPage);
    }

    private void prefetchWithInterval(BookModel bookModel, PageLayout page) {
        // Looks ahead by the configured interval without a listener, so the result only fills the
        // cache for a later page.
        prefetchFromOffset(bookModel, page, com.lanrera.zxbook.base.config.AdConfig2.READER_INTERSTITIAL_AD_PREFETCH_INTERVAL.getIntValue(), null);
    }

    private void prefetchFromOffset(BookModel bookModel, PageLayout page, int offset, AdPrefetcher.PrefetchListener listener) {
        ZLTextPage.AdPosInPage adPosInPage = findAdPage(bookModel, page, offset);
        if (adPosInPage == null) {
            return;
        }
        // The cache key is the page's own index plus the offset, while findAdPage uses the
        // position inside the chapter. For example, a page with index 40 that is page 7 of its
        // chapter, with offset 2, reads the ad slot of chapter page 9 and prefetches under key 42.
        final int pageIndex = page.getPageIndex() + offset;
        prefetchAdPage(bookModel, page, pageIndex, adPosInPage, listener);
    }

    private ZLTextPage.AdPosInPage findAdPage(BookModel bookModel, PageLayout page, int offset) {
        boolean inNewUserCd = TimeUtils.currentTime() <= suppressUntilTime && bookModel instanceof LocalBook;
        if (inNewUserCd) {
            //限制时间内的本地书不预加载
            return null;
        }
        ReadPosition position = page.getPosition();
        Chapter chapter = page.getChapter();
        if (chapter != null) {
            int currentPageIndex = chapter.getPageIndexOf(position);
            int targetIndex = currentPageIndex + offset;
            List<PageInfo> pageInfo = chapter.getPages();
            Logger.d("InsertionAdHelper", "InsertAdHelper " + "checkAndPrefetchAd currentPageIndex: " + currentPageIndex + " pageInfo size : " + pageInfo.size() + " prefetchDiff : " + offset);
            // A target outside the chapter's page list, such as one past the last page, gives
            // null, so no prefetch looks across a chapter boundary.
            if (pageInfo.size() > targetIndex && targetIndex >= 0) {
                return pageInfo.get(targetIndex).getAdPosition();
            }
        }
        return null;
    }

    private void prefetchAdPage(BookModel bookModel, PageLayout page, int targetPageIndex, ZLTextPage.AdPosInPage adPosInPage, AdPrefetcher.PrefetchListener callback) {
        if (ZLTextPage.AdPosInPage.isNone(adPosInPage)) {
            return;
        }
        List<PositionCode> targetPositionCodes = new ArrayList<>();
        boolean isLocalBook = bookModel instanceof LocalBook;
        PositionCode positionCode = null;
        // The position code depends on two things: local or online book, and page or chapter ad
        // slot.
        if (isLocalBook && ZLTextPage.AdPosInPage.isPageAd(adPosInPage)) {
            positionCode = PositionCode.insertion_page_local;
        } else if (isLocalBook && ZLTextPage.AdPosInPage.isChapterAd(adPosInPage)) {
            positionCode = PositionCode.insertion_chapter_local;
        } else if (!isLocalBook && ZLTextPage.AdPosInPage.isPageAd(adPosInPage)) {
            positionCode = PositionCode.insertion_page_online;
        } else if (!isLocalBook && ZLTextPage.AdPosInPage.isChapterAd(adPosInPage)) {
            positionCode = PositionCode.insertion_chapter_online;
        }
        targetPositionCodes.add(positionCode);
        // A successful lookup updates the remembered stage; a failed one falls back to the last
        // stage found, and with neither no prefetch starts.
        AdStrategyBean.Strategy.Stage stageForBook = adStrategy.findStageForBook(bookModel, targetPositionCodes);
        if (stageForBook != null) {
            if (adStage != stageForBook) {
                //策略变化时释放预加载的页面广告
                adStage = stageForBook;
                viewCache.releasePrefetchPageAdView();
            }
        } else {
            stageForBook = adStage;
        }
        if (stageForBook != null) {
            Logger.d("InsertionAdHelper", "prefetchAd page index : " + targetPageIndex);
            prefetcher.prefetchPageWithCallback(
                    targetPageIndex, page, stageForBook, bookModel, false, "", callback);
        }
    }

    public void setContainer(InterstitialAdContainer container) {
        this.adContainer = container;

    }

    /**
     * Redraws the current page so the bitmap path paints the view at its real measured size.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        //view在page中size发生了变化，刷新
        readerView.refreshPage(PageType.CURRENT, false);
    }

    /**
     * Prefetching ahead runs on every draw, even for pages that carry no ad themselves.
     */
    public void drawAd(BookModel bookModel, Bitmap canvas, PageLayout page) {
        prefetchWithInterval(bookModel, page);
        if (!hasAdOnPage(bookModel, page)) {
            return;
        }
        int offsetY = getAdTopOffset(bookModel, page);
        int pageIndex = page.getPageIndex();
        // Passing false lets this claim the waiting prefetched page ad for this page index, or
        // mark the page with a placeholder.
        View adView = viewCache.fetchAdView(pageIndex, false);
        if (adView == null) {
            // Paints the default image for now and requests an ad for this very page; onPrefetched
            // will replace it once the ad arrives.
            adView = viewCache.getDefaultAdView();
            prefetchCurrent(bookModel, page);
        }
        //既有view，并且还没有测量，才需要测量，否则需要显示
        if (adContainer != null && adView.getMeasuredWidth() == 0 && adView.getParent() == null) {
            adContainer.measureAndLayout(adView);
        }
        // A view with either measured size still 0 is not laid out, and it is captured as it is.
        if (adView.getMeasuredWidth() > 0 && adView.getMeasuredHeight() > 0) {
            ViewLayoutUtils.layoutView(adView);
        }
        Bitmap adBitmap = BitmapUtils.fromView(adView);
        if (adBitmap == null) {
            AdLogger.error("drawReaderInsertionAd: adBitmap == null");
            return;
        }
        int adBitmapWidth = adBitmap.getWidth();
        int adBitmapHeight = adBitmap.getHeight();

        int pageWidth = canvas.getWidth();
        Rect destRect = new Rect();
        // Centres the ad horizontally; for example, a 1080-wide page and a 960-wide ad give left
        // 60 and right 1020, with the top set by the page's ad offset.
        destRect.left = (pageWidth - adBitmapWidth) / 2;
        destRect.right = destRect.left + adBitmapWidth;
        destRect.top = offsetY;
        destRect.bottom = destRect.top + adBitmapHeight;
        // The destination matches the bitmap size, so the ad is copied without scaling straight
        // into the page bitmap.
        new Canvas(canvas).drawBitmap(adBitmap, null, destRect, null);
    }

    public void updateAdContainer(BookModel bookModel, PageLayout readPage) {
        if (adContainer != null) {
            // obtainAdView discards a placeholder, so an ad that arrived after this page was
            // marked empty can take its slot.
            View adView = viewCache.obtainAdView(readPage.getPageIndex(), false);
            if (adView == null) {
                return;
            }
            boolean stillOnPage = (adContainer.hasAdView());
            // If the container is showing an ad, the view is swapped in only when the reader is
            // still on the page that was prefetched. Otherwise the page view is repainted so
            // drawAd paints the new ad.
            if (stillOnPage) {
                PageLayout currPageInfo = readerView != null ? readerView.getPageInfo() : null;
                if (currPageInfo != null && currPageInfo.equals(readPage)) {
                    AdLogger.debug("updateInsertionAdContainer update adContainer");
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
                    int adTopOffs = getAdTopOffset(bookModel, readPage);
                    params.topMargin = adTopOffs;
                    params.gravity = Gravity.TOP;
                    adContainer.showAdView(adView, params, false);
                    // A view whose tag is an AdRequest has its request resumed once it is shown in
                    // the container.
                    if (adView.getTag() instanceof AdRequest) {
                        ((AdRequest) adView.getTag()).onResume();
                    }
                }
            } else {
                AdLogger.debug("updateInsertionAdContainer while container not visible, repaint");
                if (readerView != null) {
                    readerView.refreshPageView();
                }
            }
        }
    }

    /**
     * Only fills an empty container. getAdView is a lookup only, so this never claims a prefetched
     * view; it falls back to the default image instead.
     */
    public void bindAdView(BookModel bookModel, PageLayout readPage, boolean isDrawer) {
        if (adContainer != null && !adContainer.hasAdView()) {
            View adView = viewCache.getAdView(readPage.getPageIndex());
            if (adView == null) {
                adView = viewCache.getDefaultAdView();
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            int adTopOffs = getAdTopOffset(bookModel, readPage);
            params.topMargin = adTopOffs;
            params.gravity = Gravity.TOP;
            adContainer.showAdView(adView, params, false);
            if (adView.getTag() instanceof AdRequest) {
                ((AdRequest) adView.getTag()).onResume();
            }
        }
    }

    /**
     * Releases every cached ad request and stops layout watching before resetting the prefetcher.
     */
    public void release() {
        viewCache.releaseAllViews();
        prefetcher.reset();
    }

}
