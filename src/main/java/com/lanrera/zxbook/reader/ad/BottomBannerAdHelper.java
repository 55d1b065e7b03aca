/*
 * Drives the reader's bottom banner ad. A Handler-based loop picks a strategy stage for the
 * current book, loads one banner through AdLoader into the container, and slides the new view up
 * over the old one. AdRequestController holds the pending request and releases all requests
 * whenever the container is cleared, switched to the hint, disliked or reset. setContainer must
 * come before the loop runs, because loading and swapping read the container. After a dislike, the
 * container shows a reusable hint view and the loop stays stopped until onBlockReleased restarts
 * it.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.zxbook.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListener;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.DialogBridge;
import com.lanrera.zxbook.ad.AdRequestController;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.DarkTheme;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.online.OnlineBook2;
import com.lanrera.zxbook.utils.ThreadUtils;
import com.lanrera.zxbook.view.hint.AdHintContainer;
import com.lanrera.zxbook.view.hint.AdHintTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BottomBannerAdHelper {
    /**
     * Cap on failed requests. The count starts at 0, so failures one and two schedule a retry and
     * the third does not. The count returns to 0 each time the loop schedules its next tick.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private ReaderController readerController;
    private ReaderAdHelper chapterAdFilter;
    private AdStrategyHelper strategyManager;
    private Activity activity;
    private ViewGroup bannerContainer;
    /**
     * Holds the pending request and the already loaded ones. It is paused and resumed with the
     * activity and fully released whenever the container is cleared, switched to the hint, or
     * reset.
     */
    private AdRequestController adRequestTracker = new AdRequestController();
    private BookModel chapter;
    /**
     * Stage chosen on the latest tick. Exposures are recorded against it, so it reflects the last
     * selection, not necessarily the one that loaded the exposed ad.
     */
    private AdStrategyBean.Strategy.Stage currentStage;
    /** 广告计数循环 */
    private AdLoopHandler loopHandler;
    /** ======== animation ======== */
    private AnimatorSet animatorSet;
    /** 提示语, 在广告不存在或被关闭时展示 */
    private AdHintTextView hintView;
    /**
     * Registers the hint view and is cleared on reset.
     */
    private AdHintContainer hintContainer;

    /**
     * Makes startAdLoop one-shot: later calls, even with another chapter, are ignored until reset
     * clears it.
     */
    private boolean started;

    /**
     * 白色背景标志, 其值为0 或 1, 不参与主题变化
     * 默认值为 -1, 需要计算后才能得出结果
     */
    private int bgWhiteState = -1;

    /**
     * Read once per instance. When false, onPause/onResume only pause and resume the request
     * tracker, and the loop keeps ticking in the background.
     */
    private final boolean stopOnPause = AdConfig2.READER_BANNER_AD_STOP_ON_PAUSE.getBooleanValue();
    /**
     * 标记用户点击了不感兴趣, 之后调用 onBlockReleased 时重新开始广告循环
     */
    private boolean dislikeClicked  ;

    /**
     * The loop handler is created with Handler's no-argument constructor, so it binds to the
     * constructing thread's Looper; construction must happen on a Looper thread, normally the main
     * thread.
     */
    BottomBannerAdHelper(AdStrategyHelper adStrategyManager, Activity activity, ReaderController readerController, ReaderAdHelper filter) {
        this.strategyManager = adStrategyManager;
        this.activity = activity;
        this.readerController = readerController;
        this.chapterAdFilter = filter;
        loopHandler = new AdLoopHandler(this);
        initHintView();
    }

    /**
     * Only called with a non-null container, since it sets the container's color directly.
     */
    private void applyBackground() {
        resolveBgWhiteState(activity);
        bannerContainer.setBackgroundColor(backgroundColor());
    }

    /**
     * 计算是否使用白色背景, 只会进行一次计算
     *
     * @param context context
     */
    private void resolveBgWhiteState(Context context) {
        if (bgWhiteState != -1) {
            return;
        }

        // Percentage of devices that should get a white background, e.g. 30 aims at roughly 30 out
        // of 100 devices.
        int whiteBgPer = Config.READER_BOTTOM_AD_BG_WHITE.getIntValue();
        // 100，强制使用白色背景
        if (whiteBgPer >= 100) {
            bgWhiteState = 1;
            return;
        }
        // <=0, 强制使用默认背景
        if (whiteBgPer <= 0) {
            bgWhiteState = 0;
            return;
        }

        // 通过设备id末两位, 尽可能获得稳定的值
        String deviceId = DeviceUtils.getDeviceId(context);
        if (deviceId != null && deviceId.length() > 1) {
            // Example: with whiteBgPer 30, an id ending "27" gives 27 < 30, so white (1); an
            // ending of "45" gives 0. An ending that does not parse leaves the state at -1 for the
            // random fallback.
            String endOfDeviceId = deviceId.substring(deviceId.length() - 2);
            try {
                int endHash = Integer.parseInt(endOfDeviceId);
                bgWhiteState = endHash < whiteBgPer ? 1 : 0;
            } catch (NumberFormatException ignore) {
            }
        }

        // 通过设备id计算失败，则随机一个数,其值为1的概率基于传入的值
        if (bgWhiteState == -1) {
            // nextInt(100) yields 0..99, so values below whiteBgPer, and thus white, occur with
            // probability whiteBgPer percent; e.g. 30 gives 30 of 100 outcomes.
            int random = new Random().nextInt(100);
            bgWhiteState = (random >= whiteBgPer) ? 0 : 1;
        }
    }

    /**
     * 选择策略
     */
    private void selectStageAndShow() {
        // Both the local and online bottom banner codes are offered; the strategy helper decides
        // which stage matches this book.
        List<PositionCode> positionCodes = new ArrayList<>();
        positionCodes.add(PositionCode.reader_bottom_banner_local);
        positionCodes.add(PositionCode.reader_bottom_banner);
        AdStrategyBean.Strategy.Stage stage = strategyManager.findStageForBook(chapter, positionCodes);
        // With no matching stage, nothing is requested and the loop interval keeps its previous
        // value, initially 30000 ms.
        if (stage == null) {
            return;
        }
        currentStage = stage;
        // frequencyValue is in seconds: 20 becomes 20000 ms, which scheduleNext uses right after
        // this tick.
        int ms = stage.frequencyValue * 1000;
        loopHandler.setIntervalMs(ms);
        showBannerAd(stage);
    }

    /**
     * Opens a collapsed container to 60dp and slides in the hint, but only for chapters
     * canExpandContainer accepts. A LocalBook is expanded later, when its first ad view arrives.
     */
    public void updateContainerHeight(BookModel chapter) {
        if (bannerContainer != null) {
            ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
            if (layoutParams.height == 0 && canExpandContainer(chapter)) {
                layoutParams.height = ScreenUtils.dp2px(activity, 60);
                bannerContainer.setLayoutParams(layoutParams);

                swapBannerView(bannerContainer, hintView);
            }
        }
    }

    /**
     * Queues an immediate loop tick. A null chapter is ignored and leaves the helper unstarted.
     */
    public void startAdLoop(BookModel chapter) {
        if (chapter == null) {
            return;
        }
        if (started) {
            return;
        }
        started = true;
        this.chapter = chapter;
        loopHandler.startLoop();
    }

    /**
     * 禁止广告请求
     */
    public void pauseAdLoop() {
        if (!started) {
            return;
        }
        // Blocking does not remove the queued tick. A tick that fires while blocked is skipped and
        // marked so unblocking restarts the loop at once.
        loopHandler.blockLoop();
    }

    /**
     * 重新恢复广告请求
     */
    public void resumeAdLoop() {
        if (!started) {
            return;
        }
        loopHandler.unblockLoop();
    }

    public void onResume() {
        adRequestTracker.resume();
        if (stopOnPause) {
            resumeAdLoop();
        }
    }

    public void onPause() {
        adRequestTracker.pause();
        if (stopOnPause) {
            pauseAdLoop();
        }
    }

    /**
     * Requires a set container. It updates both the container color and the night/dark flag passed
     * to tracked requests.
     */
    void refreshTheme() {
        bannerContainer.setBackgroundColor(backgroundColor());
        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        adRequestTracker.setTheme(theme instanceof NightTheme || theme instanceof DarkTheme);
    }

    void setContainer(ViewGroup adContainer) {
        bannerContainer = adContainer;
        if (bannerContainer != null) {
            applyBackground();
        }
    }

    /**
     * 如果容器非空(包含有广告或者hint),则清空并移除广告
     */
    void clearIfNotEmpty() {
        // Checked on the caller's thread; the removal itself is posted.
        if (bannerContainer.getChildCount() == 0) {
            return;
        }
        clearAds();
    }

    /**
     * 清空并移除广告
     */
    private void clearAds() {
        ThreadUtils.post(() -> {
            cancelAnimator(animatorSet);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                // Collapsing to height 0 gives the space back to the page until an ad or hint
                // expands it again.
                layoutParams.height = 0;
                bannerContainer.setLayoutParams(layoutParams);
            }
            adRequestTracker.releaseAll();
        });
    }

    /**
     * 容器非空时用提示语替换当前内容
     */
    void refreshAds() {
        // Unlike clearAds, this keeps the container's height and leaves the hint in place of the
        // ad.
        ThreadUtils.post(() -> {
            if (bannerContainer.getChildCount() == 0) {
                return;
            }
            swapBannerView(bannerContainer, hintView);
            adRequestTracker.releaseAll();
        });
    }

    /**
     * 判断当前书籍是否展示底部banner广告
     */
    private boolean shouldShowAd(BookModel chapter) {
        // Allows online books whose type is not 0 and every LocalBook. It rejects chapters the
        // filter marks as local and any chapter shown in landscape.
        if (chapter == null) {
            return false;
        }
        //本地章节判断
        if (chapterAdFilter.isLocalChapter(chapter)) {
            return false;
        }
        boolean isShowAdBook = false;
        //本地章节外，在线和本地都展示广告
        if ((chapter instanceof OnlineBook2 && isOnlineChapter(chapter)) || chapter instanceof LocalBook) {
            isShowAdBook = true;
        }
        return !ReadingConfig.getInstance().isLandscape() && isShowAdBook;
    }

    /**
     * Same checks as shouldShowAd without the LocalBook branch, so only online chapters get the
     * container opened ahead of an ad.
     */
    private boolean canExpandContainer(BookModel chapter) {
        if (chapter == null) {
            return false;
        }
        //本地章节判断
        if (chapterAdFilter.isLocalChapter(chapter)) {
            return false;
        }
        boolean isShowAdBook = false;
        if (chapter instanceof OnlineBook2 && isOnlineChapter(chapter)) {
            isShowAdBook = true;
        }
        return !ReadingConfig.getInstance().isLandscape() && isShowAdBook;
    }

    private boolean isOnlineChapter(BookModel chapter) {
        // Book type 0 counts as not online.
        return chapter.getBookType() != 0;
    }

    private void showBannerAd(AdStrategyBean.Strategy.Stage selectedStage) {
        if (!shouldShowAd(chapter)) {
            return;
        }

        PositionCode pageCode = selectedStage.positionCode;
        if (pageCode == null) {
            return;
        }
        // Resolves lazily in case no container was set yet, since setContainer is where the state
        // is normally computed.
        int bgWhite = bgWhiteState;
        if (bgWhite == -1) {
            resolveBgWhiteState(activity);
        }
        //安全容错 再判断一次bgWhiteState
        boolean isWhite = bgWhiteState == 1;
        BannerAdConfig bannerAdConfig = new BannerAdConfig();
        bannerAdConfig.setActivity(activity);
        bannerAdConfig.setPositionCode(pageCode);

        EventBean eventBean = new EventBean.Builder()
                .setPageName("reader")
                .setStage(selectedStage.stageIndex)
                .setStageHasExposed(selectedStage.index ? selectedStage.hasExposed : -1)
                .setStageTotalExposed(selectedStage.totalExposed)
                .setStrategyId(selectedStage.strategyId)
                .putExtraInfo("banner_bg_white", String.valueOf(isWhite))
                .build();
        bannerAdConfig.setEventBean(eventBean);
        bannerAdConfig.setHorizontal(false);

        ReaderTheme theme = ReadingConfig.getInstance().getThemeStyle();
        bannerAdConfig.setTheme(theme instanceof NightTheme || theme instanceof DarkTheme);
        // The config asks for a single ad with the largest possible interval; rotation comes from
        // this class's loop issuing a fresh request each tick.
        bannerAdConfig.setInterval(Integer.MAX_VALUE);
        bannerAdConfig.setAdCount(1);
        bannerAdConfig.setAdContainer(bannerContainer);
        // Size is read at request time, so a still-collapsed container reports a height of 0.
        bannerAdConfig.setAdViewWidth(bannerContainer.getWidth());
        bannerAdConfig.setAdViewHeight(bannerContainer.getHeight());
        bannerAdConfig.setListener(new ZXBannerAdListener() {
            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdViewCreated(List<View> list, AdRequest request) {
                // Only the first view is shown. An empty result leaves the current ad or hint in
                // place.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // The container is expanded first so a collapsed one has room for the incoming
                // view.
                ensureContainerHeight();
                swapBannerView(bannerContainer, list.get(0));
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
                adRequestTracker.promotePendingRequest(request);
            }

            @Override
            public void onAdRequestError(int errorCode, String errorMessage, AdRequest request) {
                // Failure drops the pending request and schedules a one-off HANDLE_REQUEST retry,
                // which reselects a stage without rescheduling the loop.
                adRequestTracker.discardPending(request);
                loopHandler.onRequestFailed();
            }

            @Override
            public void onAdExposed() {
                // Exposure counts against currentStage and feeds later stage selection through the
                // strategy helper.
                if (bannerContainer != null && readerController != null) {
                    strategyManager.recordExposure(currentStage);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onDislikeConfirmClick() {
                // Order: the hint swap is posted, the flag is set, and the loop is stopped, so no
                // new ad replaces the hint until onBlockReleased sees the flag.
                refreshAfterDislike();
                dislikeClicked = true;
                loopHandler.stopLoop();
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> map) {
            }
        });
        AdRequest request = AdLoader.load(bannerAdConfig);
        // The returned request stays pending until the listener reports success or error.
        adRequestTracker.setPendingRequest(request);
    }

    /**
     * 容器为空时将其撑开至60dp的高度
     */
    private void ensureContainerHeight() {
        // Only an empty container is resized; one already holding the hint or an ad keeps its
        // height.
        if (bannerContainer != null && bannerContainer.getChildCount() == 0) {
            ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
            layoutParams.height = ScreenUtils.dp2px(activity, 60);
            bannerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * One hint view is reused for every swap, so its text, color and size are set once here.
     */
    private void initHintView() {
        hintView = new AdHintTextView(activity);
        hintView.setText(R.string.zx_show_ad_for_more_ebook_tip);
        hintView.setTextColor(activity.getResources().getColor(R.color.zx_ad_color_black_40));
        hintView.setTypeface(Typeface.DEFAULT_BOLD);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintView.setGravity(Gravity.CENTER);

        hintContainer = new AdHintContainer();
        hintContainer.addHint(hintView);
    }

    /**
     * 通过上移动画替换view
     *
     * @param container 容器
     * @param adContent 广告内容
     */
    private void swapBannerView(final ViewGroup container, final View adContent) {
        // A view that is still attached, such as a hint already on screen, is not added twice, so
        // repeated hint swaps do nothing.
        if (adContent.getParent() != null) {
            return;
        }
        cancelAnimator(animatorSet);
        List<Animator> animList = new ArrayList<>();
        if (container.getChildCount() > 0) {
            final View oldView = container.getChildAt(0);
            // The old view slides up by the container height while the new one rises from below;
            // both run together for 300 ms.
            ObjectAnimator expiredOut = ObjectAnimator.ofFloat(oldView, "translationY", 0, -container.getHeight());
            animList.add(expiredOut);
            expiredOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the slide-out ends, the old view is removed. Ad views are passed to
                    // DialogBridge; the hint is kept for reuse.
                    cancelAnimator(animatorSet);
                    animatorSet = null;
                    container.removeView(oldView);
                    if (oldView != hintView) {
                        DialogBridge.forward(oldView);
                    }
                }
            });
        }
        ObjectAnimator adSlideUp = ObjectAnimator.ofFloat(adContent, "translationY", container.getHeight(), 0);
        animList.add(adSlideUp);
        // The start offset is set before adding, so the new view does not show at its final
        // position before the animation begins.
        adContent.setTranslationY(container.getHeight());
        container.setBackgroundColor(backgroundColor());
        container.addView(adContent);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animList);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private int backgroundColor() {
        if (bgWhiteState == 1) {
            // -1 is the ARGB int for opaque white (0xFFFFFFFF). Otherwise the theme's bottom ad
            // color is used, so only the non-white case follows theme changes.
            return -1;
        } else {
            return ReadingConfig.getInstance().getThemeStyle().getBottomAdBgColor();
        }
    }

    private void refreshAfterDislike() {
        ThreadUtils.post(() -> {
            if (bannerContainer != null && shouldShowAd(chapter)) {
                swapBannerView(bannerContainer, hintView);
            }
            adRequestTracker.releaseAll();
        });
    }

    /**
     * Returns the helper to its unstarted state. Views already in the container are left as they
     * are.
     */
    void reset() {
        started = false;
        dislikeClicked = false;
        loopHandler.stopLoop();
        cancelAnimator(animatorSet);
        adRequestTracker.releaseAll();
        hintContainer.clear();
    }

    /**
     * Restarts the loop only when a dislike stopped it, and clears the flag so this happens once
     * per dislike.
     */
    void onBlockReleased(long delayMs) {
        if (dislikeClicked) {
            dislikeClicked = false;
            loopHandler.startLoop();
        }
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }


    /**
     * HANDLE_LOOP selects a stage and queues the next loop tick; HANDLE_REQUEST is a single retry
     * that does not reschedule. The helper is held weakly, so messages that arrive after it is
     * collected are ignored.
     */
    private static class AdLoopHandler extends Handler {
        private static final int HANDLE_REQUEST = 1;

        private static final int HANDLE_LOOP = 2;

        private static final int DEFAULT_AD_LOOP_IVL_MS = 30000;

        private WeakReference<BottomBannerAdHelper> hostRef;

        private boolean blocked;
        /**
         * Set when a loop tick arrived while blocked; unblockLoop then restarts the loop
         * immediately instead of waiting.
         */
        private boolean restartPending;

        private int intervalMs = DEFAULT_AD_LOOP_IVL_MS;
        /**
         * Delay before a retry after a failed request, taken from remote config.
         */
        private int retryIntervalMs;

        private int retryCount = 0;

        AdLoopHandler(BottomBannerAdHelper colonyInjected) {
            this.hostRef = new WeakReference<>(colonyInjected);
            retryIntervalMs = AdConfig2.AD_READER_BOTTOM_BANNER_RETRY_INTERVAL.getIntValue();
        }

        @Override
        public void handleMessage(Message msg) {
            BottomBannerAdHelper helper = hostRef.get();
            if (helper == null) return;
            switch (msg.what) {
                case HANDLE_REQUEST: {
                    helper.selectStageAndShow();
                }
                break;
                case HANDLE_LOOP: {
                    if (!blocked) {
                        helper.selectStageAndShow();
                        // Each completed tick queues the next one, so exactly one loop chain runs
                        // while unblocked.
                        scheduleNext();
                    } else {
                        Logger.d("BannerAdHelper", "AD_LOOP stop by block");
                        restartPending = true;
                    }
                }
                break;
            }
        }

        /**
         * 请求失败的处理 -> 间隔一段时间之后发起重试
         */
        void onRequestFailed() {
            retryCount++;
            // Example: the first failure makes retryCount 1 and schedules a retry; the third makes
            // it 3 and stops retrying.
            if (retryCount >= BottomBannerAdHelper.MAX_RETRY_COUNT) {
                return;
            }
            sendEmptyMessageDelayed(HANDLE_REQUEST, retryIntervalMs);
        }

        void startLoop() {
            clearFlags();
            // Removing every queued message first keeps a restart from running two loop chains
            // side by side.
            removeCallbacksAndMessages(null);
            sendEmptyMessage(HANDLE_LOOP);
        }

        private void scheduleNext() {
            retryCount = 0;
            // Also removes any queued retry, since the fresh tick replaces it.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(HANDLE_LOOP, intervalMs);
        }

        void setIntervalMs(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        void stopLoop() {
            clearFlags();
            removeCallbacksAndMessages(null);
        }

        void blockLoop() {
            this.blocked = true;
        }

        void unblockLoop() {
            // If no tick was missed while blocked, the flags are only cleared; the already queued
            // tick continues the loop.
            if (blocked && restartPending) {
                Logger.d("BannerAdHelper", "request unBlock, restart loop");
                startLoop();
            } else {
                clearFlags();
            }
        }

        private void clearFlags() {
            blocked = false;
            restartPending = false;
        }
    }
}
