/*
 * Coordinates every ad in the reader. It owns a bottom-banner helper, a reader ad controller, an
 * interstitial controller and an insertion helper, and hands all four the same AdStrategyHelper.
 * Building the object registers it as a reward-video listener and starts three background loads:
 * the free-feed end time, the daily chapter-end reward status and the login state. The reader then
 * drives it through page exposure, visibility, click and chapter callbacks. Chapter-end reward
 * eligibility depends on currentChapterIndex, chapterEndExposedChapter and rewardedChapters.
 * onDestroyAds undoes the registration and cancels pending work.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishedListener;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoTimeManager;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdContainer;
import com.lanrera.zxbook.reader.ad.Interstitial.InterstitialAdController;
import com.lanrera.zxbook.reader.ad.insertion.InsertionAdHelper;
import com.lanrera.zxbook.reader.ad.presenter.ReaderAdController;
import com.lanrera.zxbook.reader.ad.strategy.AdLogger;
import com.lanrera.zxbook.reader.config.AnimationType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.render.AdDisplayRecord;
import com.lanrera.zxbook.reader.render.PageLayout;
import com.lanrera.zxbook.reader.render.PageType;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.view.AdClickView;

import io.reactivex.Observable;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReaderAdHelper implements RewardVideoFinishedListener, InterstitialAdController.AdFreeCallback {
    /**
     * Last page layout checked for a chapter-end exposure, so that repeated exposures of an equal
     * layout are tracked only once.
     */
    private PageLayout lastReadPageState;
    /**
     * Chapter index where the chapter-end reward entrance was last exposed. 0 means none has been
     * recorded, so a real chapter 0 cannot be told apart from "none".
     */
    private int chapterEndExposedChapter;
    /**
     * Minimum chapter spacing between chapter-end reward entrances, read from config. A value of 1
     * turns off the spacing check.
     */
    private int adInterval;
    /**
     * Time until which ads are suppressed, in TimeUtils.now() units. It stays 0 until the server
     * answers, so nothing counts as ad-free before that.
     */
    private long freeFeedEndTime;
    private BottomBannerAdHelper feedAdController;
    private ReaderAdController bannerAdManager;
    private InterstitialAdController interstitialAdManager;
    private InsertionAdHelper splashAdManager;
    private AdClickView clickView;
    private FragmentActivity activity;
    private ReaderController readerCallback;
    /**
     * Holds the drawn chapter-end entrance. Clicks are hit-tested against it, and its height is
     * compared with the page's free space.
     */
    private AdDisplayRecord adDisplayRecord = new AdDisplayRecord();
    private AdStrategyHelper adStateHolder;
    /**
     * Chapter index latched on the first exposed page while this is 0. It is reset to 0 by
     * resetAdState.
     */
    private int currentChapterIndex;
    /**
     * Chapters whose reward video was launched. Entries are added on launch, and the last one is
     * removed again when the reward fails or is not finished.
     */
    private LinkedList<Integer> rewardedChapters = new LinkedList<>();
    private InterstitialAdContainer interstitialContainer;
    /**
     * Collects every background subscription so that onDestroyAds can cancel them together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Local copy of the daily reward status. takeCount is compared with the daily cap, and time
     * records when it was last fetched (0 forces a fetch).
     */
    private ReaderVideoRewardReceiveStatus rewardReceiveStatus;

    /**
     * The sub-controllers are created before the async loads start, because those loads'
     * main-thread callbacks call into interstitialAdManager, splashAdManager and feedAdController.
     */
    public ReaderAdHelper(FragmentActivity activity, ReaderController readerCallback) {
        this.activity = activity;
        this.readerCallback = readerCallback;
        adStateHolder = new AdStrategyHelper();
        feedAdController = new BottomBannerAdHelper(adStateHolder, this.activity, this.readerCallback, this);
        bannerAdManager = new ReaderAdController(this.activity, adStateHolder);
        interstitialAdManager = new InterstitialAdController(activity, readerCallback, adStateHolder, this);
        splashAdManager = new InsertionAdHelper(activity, readerCallback, adStateHolder, this);
        // The listener is removed in onDestroyAds. Without that call this object stays registered
        // with the shared AdManager.
        AdManager.getInstance().addRewardListener(this);
        rewardReceiveStatus = new ReaderVideoRewardReceiveStatus();
        adDisplayRecord.setTitle(AdConfig2.TITLE.getValue());
        adInterval = AdConfig2.INTERVAL.getIntValue();
        // rewardReceiveStatus.time is 0 here, so isNewDay returns true and the status is fetched
        // right away.
        refreshRewardStatus();
        updateFreeFeedAdInfo();
        loadLoginAdState();
    }

    /**
     * Reads the login state on the io scheduler and hands it to the interstitial controller on the
     * main thread.
     */
    private void loadLoginAdState() {
        disposables.add(
                Observable.fromCallable(() -> UserManager.getInstance().isLoggedIn())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(loggedIn -> {
                            interstitialAdManager.setFirstPage(loggedIn);
                        }, error -> Logger.e("ReaderAdHelper", error))
        );
    }

    /**
     * 更新免广告信息
     */
    private void updateFreeFeedAdInfo() {
        // Runs the free-feed query off the main thread. On the main thread, the end time is pushed
        // to both the interstitial and the insertion controllers, and the remaining value is
        // passed on as the page count.
        disposables.add(Observable.fromCallable(FreeFeedAdTimeCallable.create(ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<HttpResultBean>) bean -> {
                    // The payload is cast without a type check, so a different value type fails
                    // inside this consumer rather than in the error handler.
                    FreeFeedAdGetBean freeFeedAdGetBean = (FreeFeedAdGetBean) bean.getValue();
                    freeFeedEndTime = freeFeedAdGetBean.getEndTime();
                    interstitialAdManager.setSessionStartTime(freeFeedEndTime);
                    splashAdManager.setSuppressUntilTime(freeFeedEndTime);
                    interstitialAdManager.setPageCount(freeFeedAdGetBean.remaining);
                    Logger.d("ZxAdLogger", "updateFreeFeedAdInfo freeFeedAdEndTime : " + freeFeedEndTime);
                    // Bottom ads are refreshed after the new end time is stored, so they see the
                    // updated suppression window.
                    feedAdController.refreshAds();
                    readerCallback.hideBookmarkMenu();
                }, (io.reactivex.functions.Consumer<Throwable>) error -> Logger.e("ReaderAdHelper", error)));
    }

    /**
     * Must be called before rollbackRewardRecord, onAdClick, onCloseAds or updateAdVisibility
     * reach the container, because those methods dereference interstitialContainer without a null
     * check.
     */
    public void setInterstitialContainer(InterstitialAdContainer interstitialContainer) {
        interstitialAdManager.setAdContainer(interstitialContainer);
        splashAdManager.setContainer(interstitialContainer);
        this.interstitialContainer = interstitialContainer;
        bindContainerListener(interstitialContainer);
    }

    public void bindAdView(ViewGroup bottomBanner) {
        feedAdController.setContainer(bottomBanner);
    }

    /**
     * Only refreshes the theme of the bottom banner and the click view. setClickView must have
     * been called first.
     */
    public void pauseAds() {
        feedAdController.refreshTheme();
        clickView.refreshTheme();
    }

    /**
     * Releases the ad controllers, clears the chapter tracking through resetAdState, then empties
     * the bottom banner.
     */
    public void resumeAds() {
        releaseAds();
        resetAdState();
        feedAdController.clearIfNotEmpty();
    }

    public void releaseAds() {
        interstitialAdManager.reset();
        splashAdManager.release();
        bannerAdManager.destroy();
    }

    public void setClickView(AdClickView clickView) {
        this.clickView = clickView;
    }

    /**
     * The login check is asynchronous, but the click is tracked immediately, whether or not the
     * video is later launched.
     */
    public void onFreeFeedClick() {
        disposables.add(UserManager.getInstance().isLoggedInAsync()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(loggedIn -> {
                    // A logged-out user is sent to the login flow instead of the video.
                    if (!loggedIn) {
                        showLoginToast();
                    } else {
                        RewardVideoActivity.start(activity, "free_feed", "reader", null);//只有登陆了才能看
                    }
                }, error -> Logger.e("ReaderAdHelper", error))
        );
        StatTracker2.trackEvent("click_feed_free_btn", "reader", null);
    }

    /**
     * Starts the login flow. A returned user id of -1 is treated as a failed login when choosing
     * which toast to show.
     */
    private void showLoginToast() {
        disposables.add(
                UserManager.getInstance().ensureLoginForUserId(activity)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                userId -> ToastUtil.showShort(userId == -1 ? "登录失败" : "登录成功"),
                                error -> Logger.e("ReaderAdHelper", error)
                        )
        );
    }

    public String getInfoFlowAdState() {
        return AdRuleConfigManager.getInstance().getInfoFlowAdState();
    }

    public boolean isInterstitialReady() {
        return interstitialAdManager.canShowAd();
    }

    /**
     * 是否有权限显示阅读器中嵌入式广告
     *
     * @return true if ads may be shown
     */
    private boolean isAdAllowed(BookModel bookModel) {
        // A null book never gets ads. An OnlineBook2 gets ads only when its book type is non-zero.
        // Any other book gets ads unless isLocalChapter holds, for example a LocalBook read while
        // freeFeedEndTime is still in the future.
        if (bookModel == null)
            return false;
        if (bookModel instanceof OnlineBook2) {
            return bookModel.getBookType() != 0;
        }
        return !isLocalChapter(bookModel);
    }

    /**
     * 是否是本地书且仍在免广告时间内
     *
     * @return true if reading a local book within the ad-free time
     */
    public boolean isLocalChapter(BookModel book) {
        // The comparison is inclusive, so the exact end instant still counts as ad-free. With
        // freeFeedEndTime still 0 this is false.
        return book instanceof LocalBook && TimeUtils.now() <= freeFeedEndTime;
    }

    /**
     * 阅读模式是否允许显示广告
     *
     * @return true if ad is allowed to show
     */
    private boolean isAdModeAllowed() {
        // 上下翻页取消广告
        if (ReadingConfig.getInstance().getAnimation() == AnimationType.UPDOWN) {
            // Up-down page animation leaves no room for embedded ads.
            return false;
        }

        // A paused auto-read counts the same as running auto-read, so both suppress ads.
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return false;
        }

        // 自动阅读时取消广告
        return !ReadingConfig.getInstance().isAutoReadEnabled();
    }

    /**
     * Checks only the book, not the reading mode, before forwarding the page to the banner and
     * interstitial controllers.
     */
    public void updateAdVisibility(BookModel bookModel, PageLayout pageLayout) {
        if (!isAdAllowed(bookModel)) {
            return;
        }
        bannerAdManager.onReaderPage(bookModel, pageLayout, currentChapterIndex);
        interstitialAdManager.onChapterLoaded(bookModel, pageLayout, currentChapterIndex);
    }

    /**
     * Only forwards the time to the bottom-banner helper. The freeFeedEndTime field used by
     * isLocalChapter is left unchanged.
     */
    public void setFreeFeedEndTime(long freeFeedEndTime) {
        feedAdController.onBlockReleased(freeFeedEndTime);
    }

    /**
     * The feed loop is started before any permission check. setBook also runs when the reading
     * mode then blocks the ad. The result is whether the interstitial controller has an ad
     * prepared for this page.
     */
    public boolean showInterstitialAd(BookModel bookModel, PageLayout pageLayout) {
        feedAdController.startAdLoop(bookModel);
        if (!isAdAllowed(bookModel)) {
            return false;
        }
        interstitialAdManager.setBook(bookModel);
        if (!isAdModeAllowed()) {
            return false;
        }
        return interstitialAdManager.prepareAd(bookModel, pageLayout, currentChapterIndex);
    }

    /**
     * foundAt must be 1 for a click on the chapter-end entrance to launch the video. The click is
     * still reported as consumed whenever it lands inside the entrance.
     */
    public boolean onAdClick(BookModel bookModel, PageLayout pageLayout, int foundAt, float x, float y) {
        if (bookModel == null) {
            return false;
        }

        // When an interstitial is ready, the click is consumed only if it falls inside the
        // container's visible rect.
        if (showInterstitialAd(bookModel, pageLayout)) {
            interstitialContainer.updateVisibleRect();
            // x and y are local to the reader, which fills the container's parent; the rect is
            // global.
            int[] origin = new int[2];
            ((View) interstitialContainer.getParent()).getLocationInWindow(origin);
            // Example: a click at (100, 50) with the parent at window position (0, 240) is tested
            // as (100, 290).
            return interstitialContainer.isPointVisible((int) x + origin[0], (int) y + origin[1]);
        }

        if (isRewardVideoEligible(bookModel, pageLayout)) {
            boolean adClicked = adDisplayRecord.contains((int) x, (int) y);
            if (adClicked && foundAt == 1) {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(bookModel.getBookType()));
                StatTracker2.trackEventNow("chapter_end_reward_video_entrance_click", "reader", params);

                ReadPosition readPosition = pageLayout.getPosition();
                // Without a read position the index is -1, and that -1 is still appended to
                // rewardedChapters if the video launches.
                int chapterIndex = readPosition != null ? bookModel.getChapterIndexById(readPosition.chapterId) : -1;
                showChapterEndReward(chapterIndex);
            }
            return adClicked;
        }
        return false;
    }

    /**
     * Forwards the resume step to the three controllers that follow the host's lifecycle. The
     * insertion helper is not included.
     */
    public void onStart() {
        feedAdController.onResume();
        bannerAdManager.onResume();
        interstitialAdManager.onResume();
    }

    public void onStop() {
        feedAdController.onPause();
        bannerAdManager.onPause();
        interstitialAdManager.onPause();
    }

    /**
     * Draws the insertion ad onto the given page bitmap.
     */
    public void showSplashAd(BookModel bookModel, Bitmap bitmap, PageLayout pageLayout) {
        splashAdManager.drawAd(bookModel, bitmap, pageLayout);
    }

    /**
     * Draws the interstitial ad onto the given page bitmap.
     */
    public void showInterstitialAd(Bitmap bitmap, PageLayout pageLayout) {
        interstitialAdManager.drawInterstitialAd(bitmap, pageLayout);
    }

    /**
     * Unlike the two-argument overload, this one also checks the reading mode. When ads are
     * blocked, it clears the container, resumes the feed loop and hides the click view.
     */
    public void updateAdVisibility(final BookModel bookModel, final PageLayout pageLayout, boolean isVipBook) {
        if (bookModel == null) {
            return;
        }
        //阅读器是否具备容纳广告的能力，比如正在自动阅读、上下翻页模型
        boolean isAdAllowed = isAdModeAllowed() && isAdAllowed(bookModel);
        if (!isAdAllowed) {
            rollbackRewardRecord();
            feedAdController.resumeAdLoop();
            clickView.setVisibility(View.GONE);
            return;
        }
        // Both results are computed, but the interstitial wins when both are true.
        boolean interstitialAd = interstitialAdManager.prepareAd(bookModel, pageLayout, currentChapterIndex);
        boolean insertionAd = splashAdManager.hasAdOnPage(bookModel, pageLayout);
        if (interstitialAd) {
            // The click view is shown and the bottom feed loop is paused only while an
            // interstitial is on screen.
            interstitialAdManager.showAd(pageLayout.getLayoutIndex(), isVipBook);
            clickView.setVisibility(View.VISIBLE);
            feedAdController.pauseAdLoop();
        } else if (insertionAd) {
            // An insertion ad shares the page with the running bottom feed, so the loop resumes
            // and the click view is hidden.
            splashAdManager.bindAdView(bookModel, pageLayout, isVipBook);
            feedAdController.resumeAdLoop();
            clickView.setVisibility(View.GONE);
        } else {
            rollbackRewardRecord();
            feedAdController.resumeAdLoop();
            clickView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears whatever ad the interstitial container holds. The container must already be set.
     */
    public void rollbackRewardRecord() {
        interstitialContainer.clearAd();
    }

    /**
     * Clears the container when the page would carry either ad type, presumably so the ad can be
     * bound again for the new chapter; nothing new is shown here.
     */
    public void onChapterUpdated(BookModel bookModel, PageLayout pageLayout) {
        //阅读器是否具备容纳广告的能力，比如正在自动阅读、上下翻页模型
        boolean isAdAllowed = isAdModeAllowed() && isAdAllowed(bookModel);
        if (!isAdAllowed) {
            return;
        }

        boolean interstitialAd = interstitialAdManager.prepareAd(bookModel, pageLayout, currentChapterIndex);
        boolean insertionAd = splashAdManager.hasAdOnPage(bookModel, pageLayout);

        if (interstitialAd || insertionAd) {
            rollbackRewardRecord();
        }
    }

    /**
     * The visible rect is recomputed before clearing, so later hit tests in onAdClick use the
     * current bounds.
     */
    public void onCloseAds() {
        interstitialContainer.updateVisibleRect();
        rollbackRewardRecord();
    }

    public AdStrategyHelper getAdState() {
        return adStateHolder;
    }

    /**
     * The listener is removed and the subscriptions are disposed first, so no reward or network
     * callback runs against controllers that are torn down afterwards.
     */
    public void onDestroyAds() {
        AdManager.getInstance().removeRewardListener(this);
        disposables.dispose();
        adStateHolder.saveConfig();
        feedAdController.reset();
        bannerAdManager.releaseAll();
        interstitialAdManager.destroy();
    }

    /**
     * Runs a chain of early exits. A book id of -1 skips the user checks, including the refresh of
     * user info and reward status. Only a non-VIP user with label 1 passes those checks.
     */
    public boolean isRewardVideoEligible(BookModel bookModel, PageLayout pageLayout) {
        long bookId = readerCallback.getBookId();
        if (bookId != -1) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo(bookId);
            if (userInfo.vip) {//vip用户
                return false;
            }
            if (userInfo.userLabel != 1) {
                return false;
            }

            // Side effects of the eligibility check: the user info is refreshed, and the reward
            // status is refetched only if a new calendar day has started.
            UserManager.getInstance().refreshUserInfo(bookId);
            refreshRewardStatus();
        }

        if (!ChapterEndRewardVideoConfig.VALID.getBooleanValue()) {
            return false;
        }

        // Daily cap. For example, with RATE 3 and takeCount 3 the entrance is not offered again
        // until a new day's status resets the count.
        if (rewardReceiveStatus.takeCount >= ChapterEndRewardVideoConfig.RATE.getIntValue()) {
            return false;
        }

        AdRuleConfig adConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.chapter_end);
        // Without an ad group configured for the chapter_end position there is nothing to offer.
        if (adConfig == null || adConfig.adGroups == null || adConfig.adGroups.isEmpty()) {
            return false;
        }

        if (bookModel == null) {
            return false;
        }
        //本地书籍不出
        if (bookModel instanceof LocalBook) {
            return false;
        }
        // pageLayout must be non-null once the book checks pass, because it is dereferenced here
        // without a check.
        if (!pageLayout.isLastPage()) {
            return false;
        }

        if (ReadingConfig.getInstance().getAnimation() == AnimationType.UPDOWN) {
            return false;
        }
        if (ReadingConfig.getInstance().isAutoReadPaused()) {
            return false;
        }
        // 自动阅读时取消广告
        if (ReadingConfig.getInstance().isAutoReadEnabled()) {
            return false;
        }

        ReadPosition currentPosition = pageLayout.getPosition();
        if (currentPosition == null) {
            return false;
        }

        int chapterIndex = bookModel.getChapterIndexById(currentPosition.chapterId);
        // A chapter that already launched a reward video is not offered a second time.
        if (rewardedChapters.contains(chapterIndex)) {
            return false;
        }

        Chapter chapter = bookModel.getChapterByIndex(chapterIndex);
        // A last page that starts exactly at the chapter's first position is rejected, so a
        // single-page chapter never shows the entrance.
        if (chapter != null && chapter.getStartPosition().equals(currentPosition)) {

            return false;
        }


        //adInterval 1则表示每章都视频
        if (adInterval != 1) {
            // With an earlier exposure on record, the spacing is measured from that chapter.
            // Example: interval 3 and last exposure at chapter 5 means chapter 7 is rejected
            // (distance 2 < 3) and chapter 8 goes on to the height check.
            if (chapterEndExposedChapter != 0) {
                // If the latched current chapter equals the exposed chapter, the entrance is
                // withheld for the rest of the session until resetAdState runs.
                if (chapterEndExposedChapter == currentChapterIndex) {
                    return false;
                } else if (chapterEndExposedChapter == chapterIndex) {
                    // Returning to the chapter that was already exposed shows it again and skips
                    // the height check.
                    return true;
                } else if (Math.abs(chapterIndex - chapterEndExposedChapter) < adInterval) {
                    return false;
                }
            } else {//chapterEndExposedChapter 没有数据
                // Without an exposure on record, the spacing is measured from the latched current
                // chapter, and one less chapter of spacing is required. Example: interval 3 and
                // current chapter 2 means chapter 3 is rejected (1 < 2) and chapter 4 passes.
                if (currentChapterIndex == 0) {
                    return false;
                } else if (currentChapterIndex == chapterIndex) {
                    return false;
                } else if (Math.abs(chapterIndex - currentChapterIndex) < (adInterval - 1)) {
                    return false;
                }
            }
        }

        // The free space below the text must be strictly taller than the entrance. Equal heights
        // are rejected.
        return pageLayout.getRemainingHeight() > adDisplayRecord.getHeight();
    }

    /**
     * 0 is the "unset" value for both indexes, so the next exposed page latches a fresh current
     * chapter.
     */
    public void resetAdState() {
        currentChapterIndex = 0;
        chapterEndExposedChapter = 0;
        rewardedChapters.clear();
    }

    /**
     * Draws the entrance directly into the given bitmap, changing it in place.
     */
    public void drawAdOnCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        adDisplayRecord.draw(canvas);
    }

    /**
     * The current chapter is latched from the first positioned page while the index is 0, and
     * stays fixed until resetAdState.
     */
    public void onPageExposed(BookModel bookModel, PageLayout pageLayout) {
        if (bookModel == null || pageLayout == null) {
            return;
        }
        interstitialAdManager.setBook(bookModel);
        ReadPosition currentPosition = pageLayout.getPosition();
        if (currentPosition == null) {
            return;
        }
        if (currentChapterIndex == 0) {
            currentChapterIndex = bookModel.getChapterIndexById(currentPosition.chapterId);
        }

        // Exposure is judged once for each distinct non-empty layout, using PageLayout.equals to
        // compare with the last one.
        if (!pageLayout.equals(lastReadPageState) && !pageLayout.isEmpty()) {
            lastReadPageState = pageLayout;
            //只有上广告的条件才上报
            if (isRewardVideoEligible(bookModel, pageLayout)) {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(bookModel.getBookType()));
                StatTracker2.trackEvent("chapter_end_reward_video_entrance_exposed", "reader", params);

                // Recording the exposed chapter feeds the spacing checks in isRewardVideoEligible.
                chapterEndExposedChapter = bookModel.getChapterIndexById(currentPosition.chapterId);
            }
        }
    }

    /**
     * Without a network connection a toast is shown. While the reward video is cooling down
     * nothing happens.
     */
    private void showChapterEndReward(int chapterIndex) {
        if (!NetworkManager.getInstance().isNetWorkConnected()) {
            ToastUtil.showShort(R.string.zx_please_check_network);
        } else if (!RewardVideoTimeManager.getInstance().isCoolingDown(true)) {
            // The login check runs on io, and the branch below runs on the main thread after
            // observeOn.
            disposables.add(Observable.fromCallable(() -> UserManager.getInstance().isLoggedIn())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMap(loggedIn -> {
                        if (loggedIn) {
                            RewardVideoActivity.start(activity, "chapter_end", "reader", null);
                            // The chapter is recorded at launch, before any result.
                            // onChapterEndRewarded removes it again if the video is not finished
                            // or the reward fails.
                            rewardedChapters.addLast(chapterIndex);
                            // Emits false so that the doOnNext step does not reopen the book after
                            // a launch.
                            return Observable.just(false);
                        } else {
                            // For a logged-out user the login flow runs instead, and a true result
                            // from it reopens the current book.
                            return UserManager.getInstance().ensureLogin(activity, null);
                        }
                    })
                    .doOnNext(loggedIn -> {
                        if (loggedIn) {
                            readerCallback.reOpenCurrentBook();
                        }
                    })
                    .subscribe(loggedIn -> {
                    }, error -> Logger.e("ReaderAdHelper", error)));
        }
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean finish, boolean error) {
        Logger.d("ReaderAdHelper", "onRewardVideoFinished() called with: awardInfo = [" + awardInfo + "], finish = [" + finish + "], error = [" + error + "]");

        // Awards without a source are ignored, and so are sources not matched below.
        if (awardInfo == null || awardInfo.source == null) {
            return;
        }

        if (awardInfo.source.equals("chapter_end")) {
            onChapterEndRewarded(finish);
        } else if (awardInfo.source.equals("gain_read_time")) {
            onGainReadTimeAward(awardInfo);
        } else if (awardInfo.source.equals("free_feed")) {
            onFreeFeedRewarded(finish);
        }
    }

    @Override
    public void onAdFree() {
    }

    /**
     * Nothing happens unless the video was watched to the end.
     */
    private void onFreeFeedRewarded(boolean finished) {
        if (!finished) {
            return;
        }

        disposables.add(Observable.fromCallable(AddFreeFeedTimeCallable.create(ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<HttpResultBean>) bean -> {
                    FreeFeedAdAddBean freeFeedAdAddBean = (FreeFeedAdAddBean) bean.getValue();
                    if (freeFeedAdAddBean.result) {
                        rollbackRewardRecord();
                        // Locale.CHINA fixes the number formatting of the minutes in the toast.
                        ToastUtil.showShort(String.format(Locale.CHINA, "已免%d分钟广告", freeFeedAdAddBean.min));
                        releaseAds();
                        // Example: min 30 gives now + 1,800,000 ms. The follow-up
                        // updateFreeFeedAdInfo call then overwrites this with the server's end
                        // time.
                        freeFeedEndTime = TimeUtils.now() + freeFeedAdAddBean.min * 60 * 1000;
                        interstitialAdManager.setSessionStartTime(freeFeedEndTime);
                        splashAdManager.setSuppressUntilTime(freeFeedEndTime);
                        readerCallback.refreshPageView();
                        updateFreeFeedAdInfo();
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) error -> Logger.e("ReaderAdHelper", error)));
    }

    @NonNull
    private ReaderVideoRewardReceiveResult receiveReward(String type) throws Exception {
        HttpResultBean<ReaderVideoRewardReceiveResult> receiveResultBean = ApiServiceFactory.getInstance()
                .create(ReaderVideoRewardService.class)
                .receive(type);
        if (!receiveResultBean.isSuccess() || receiveResultBean.getValue() == null) {
            throw new Exception(receiveResultBean.getMessage());
        }
        ReaderVideoRewardReceiveResult result = receiveResultBean.getValue();
        result.uid = UserManager.getInstance().getUserId();
        return result;
    }

    private void onChapterEndRewarded(boolean finished) {
        if (!finished) {
            // An unfinished video un-records the last launched chapter and redraws the page, so
            // the entrance can appear again.
            rollbackRewardRecordList();
            readerCallback.refreshPageView();
            return;
        }


        disposables.add(
                Observable.fromCallable(() -> receiveReward("chapter_end"))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> {
                                    if (result.result) {
                                        // The count is increased locally so that the daily cap
                                        // check takes effect before the next status fetch.
                                        rewardReceiveStatus.takeCount++;
                                        readerCallback.refreshPageView();
                                        ToastUtil.showShort(ResourceUtils.getString(R.string.zx_reward_success_tips,
                                                ChapterEndRewardVideoConfig.CREDITS.getIntValue(),
                                                ChapterEndRewardVideoConfig.EXPIRE_DAYS.getIntValue()));
                                        PurchaseManager.getInstance().saveUserCoins(result.totalAmount, result.uid);
                                        StatTracker2.trackRewardCredits(result.uid,ChapterEndRewardVideoConfig.CREDITS.getIntValue(),"chapter_end");
                                    } else {
                                        ToastUtil.showShort(result.message);
                                        Logger.e("ReaderAdHelper", "reward error: " + result.message);
                                        rollbackRewardRecordList();
                                    }
                                },
                                error -> {
                                    Logger.e("ReaderAdHelper", "reward error", error);
                                    rollbackRewardRecordList();
                                }
                        )
        );
    }

    /**
     * Removes the most recently recorded chapter, not a specific one. On an empty list removeLast
     * throws NoSuchElementException, which is caught and logged, so extra rollbacks do nothing.
     */
    private void rollbackRewardRecordList() {
        try {
            rewardedChapters.removeLast();
        } catch (Exception e) {
            Logger.e("ReaderAdHelper", e);
        }
    }

    /**
     * The book is reopened only when the award was granted, but the result event is tracked either
     * way.
     */
    private void onGainReadTimeAward(RewardVideoAwardInfo awardInfo) {
        if (awardInfo.awarded) {
            readerCallback.reOpenCurrentBook();
        }

        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(awardInfo.awarded));
        StatTracker2.trackEvent("reader_ad_award_result", "reader", params);
    }

    /**
     * Fetches at most once per calendar day. time is stamped before the request, so a second call
     * on the same day does not fetch again while one is in flight.
     */
    private void refreshRewardStatus() {
        if (!isNewDay(rewardReceiveStatus.time)) {
            return;
        }
        rewardReceiveStatus.time = System.currentTimeMillis();

        disposables.add(Observable.fromCallable((Callable<ReaderVideoRewardReceiveStatus>) () -> {
            HttpResultBean<ReaderVideoRewardReceiveStatus> statusBean = ApiServiceFactory.getInstance()
                    .create(ReaderVideoRewardService.class).receiveStatus("chapter_end");
            if (!statusBean.isSuccess()) {
                throw new Exception(statusBean.getMessage());
            }
            return statusBean.getValue();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        status -> {
                            Logger.d("ReaderAdHelper", "updateRewardVideoReceiveStatus success: chapterEndRewardVideoReceiveStatus = " + status);
                            // The server object replaces the local one, takeCount included, and
                            // gets its own fetch time.
                            rewardReceiveStatus = status;
                            rewardReceiveStatus.time = System.currentTimeMillis();
                        },
                        error -> {
                            Logger.e("ReaderAdHelper", "updateRewardVideoReceiveStatus error", error);
                            // Resetting the time to 0 makes the next call retry the fetch.
                            rewardReceiveStatus.time = 0;
                        }
                )
        );
    }

    /**
     * 0 always counts as a new day. Otherwise both day-of-year and year are compared in the
     * calendar's default time zone, so Dec 31 (day 365) to Jan 1 (day 1) is a new day.
     */
    private boolean isNewDay(long time) {
        if (time == 0) {
            return true;
        }
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time);
        int storedDay = gc.get(GregorianCalendar.DAY_OF_YEAR);
        int storedYear = gc.get(GregorianCalendar.YEAR);

        gc.setTimeInMillis(System.currentTimeMillis());
        int currentDay = gc.get(GregorianCalendar.DAY_OF_YEAR);

        return storedDay != currentDay || storedYear != gc.get(GregorianCalendar.YEAR);
    }

    public void onChapterStart(BookModel bookModel) {
        feedAdController.startAdLoop(bookModel);
    }

    public void onChapterEnd(BookModel bookModel) {
        feedAdController.updateContainerHeight(bookModel);
    }

    private void bindContainerListener(InterstitialAdContainer interstitialContainer) {
        // When the container hides, the current page is redrawn so the page no longer shows the
        // ad.
        interstitialContainer.setVisibleChangeListener(visible -> {
            AdLogger.debug("AdContainer visible change:" + visible);
            if (!visible) {
                readerCallback.refreshPage(PageType.CURRENT, false);
            }
        });
    }

    public void onAdActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is ignored: any RESULT_OK reports an exposure to the reader ad controller.
        if (resultCode == Activity.RESULT_OK) {
            AdLogger.debug("onAdActivityResult splash ad exposed");
            bannerAdManager.reportExposure();
        }
    }
}
