/*
 * Decides whether the chapter purchase page may offer a coin-granting rewarded video, and collects
 * the coins after a watch. requestCoinReward fetches the ad award and loads the coin config and
 * receive status over the network. canWatchCoinReward and canShowReward then read that cached
 * state together with the reader's current chapter. showRewardVideo marks the chapter as claimed
 * and starts the ad; AdManager later calls onRewardVideoFinished, which either frees the chapter
 * or asks the server for the coins on an io thread, then updates the count, balance and reader on
 * the main thread. The constructor registers with AdManager, so release must be called to
 * unregister.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishedListener;
import com.lanrera.zxbook.base.config.AppConfig;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardReceiveResult;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardReceiveStatus;
import com.lanrera.zxbook.reader.ad.ReaderVideoRewardService;
import com.lanrera.zxbook.reader.model.BookModel;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseAdRewardController implements RewardVideoFinishedListener {

    /**
     * Last award from AdAwardManager; it is null until fetchAdAward runs and again after
     * clearAdAward, and canReceiveAdReward and hasValidAdAward both treat null as no award.
     */
    private AdAwardBean adAward;
    /**
     * Set once by requestCoinReward so the network loads run at most once; nothing in this class
     * resets it, so isCoinRewardFinished stays true afterwards.
     */
    private boolean rewardRequested;

    /**
     * Holds takeCount, the number of rewards already received; it stays null if the status request
     * fails, which makes canWatchCoinReward return false.
     */
    ReaderVideoRewardReceiveStatus receiveStatus;
    /**
     * Supplies credits and expireDays for the success toast and the rate limit and valid flag for
     * canWatchCoinReward; null when loading fails.
     */
    CoinRewardVideoConfig coinConfig;
    private final ReaderPresenter reader;
    /**
     * Holds the receive subscriptions started in handleCoinRewardResult.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    // 位于这些章节(章节id)时不再显示激励视频
    Set<Integer> claimedChapters = new HashSet<>();

    public PurchaseAdRewardController(ReaderPresenter reader) {
        this.reader = reader;
        AdManager.getInstance().addRewardListener(this);
    }

    /**
     * Forgets claimed chapters and stops AdManager callbacks; the cached award, config and status
     * are kept.
     */
    public void release() {
        claimedChapters.clear();
        AdManager.getInstance().removeRewardListener(this);
    }

    /**
     * 激励视频福利是否完成
     */
    public synchronized boolean isCoinRewardFinished() {
        // Reports finished when ads are off, so callers skip the reward step, or once
        // requestCoinReward has run, whether or not its loads succeeded.
        return !isConfigEnabled() || rewardRequested;
    }

    /**
     * The service calls return their results directly, so the loads run on the calling thread;
     * synchronized together with isCoinRewardFinished so the flag check and set cannot interleave.
     */
    public synchronized void requestCoinReward() {
        if (!isConfigEnabled() || rewardRequested) {
            return;
        }
        // Set before the loads, so a failed load is not retried by later calls.
        rewardRequested = true;
        fetchAdAward();
        loadCoinConfig();
        // The status is only loaded when a config exists, since canWatchCoinReward needs both.
        if (coinConfig == null) {
            return;
        }
        loadReceiveStatus();
    }

    public AdAwardBean fetchAdAward() {
        adAward = AdAwardManager.getInstance().fetchAward();
        return adAward;
    }

    public AdAwardBean getAdAward() {
        return adAward;
    }

    public void clearAdAward() {
        adAward = null;
    }

    /**
     * A non-success response keeps the previous coinConfig; only an exception clears it.
     */
    private void loadCoinConfig() {
        try {
            HttpResultBean<CoinRewardVideoConfig> response = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class)
                    .getCoinConfig("purchase_order_page");
            if (response.isSuccess()) {
                coinConfig = response.getValue();
            }
        } catch (Exception e) {
            coinConfig = null;
        }
    }

    /**
     * A non-success response is turned into an exception, and the catch clears coinConfig rather
     * than receiveStatus, so canWatchCoinReward returns false either way.
     */
    private void loadReceiveStatus() {
        try {
            HttpResultBean<ReaderVideoRewardReceiveStatus> response = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class)
                    .receiveStatus("purchase_order_page");
            if (response.isSuccess()) {
                receiveStatus = response.getValue();
            } else {
                throw new Exception(response.getMessage());
            }
        } catch (Exception e) {
            coinConfig = null;
        }
    }

    /**
     * Needs ads on, an OnlineBook with adAwardEnabled, and a fetched award whose canReceive is
     * set; any other book type returns false.
     */
    public boolean canReceiveAdReward() {
        if (!isConfigEnabled()) {
            return false;
        }
        BookModel book = reader.getBookInfo();
        if (book instanceof OnlineBook) {
            return ((OnlineBook) book).adAwardEnabled && adAward != null && adAward.canReceive;
        }
        return false;
    }

    /**
     * Unlike canReceiveAdReward, this checks only whether the award exists and has not expired,
     * not canReceive or the book.
     */
    public boolean hasValidAdAward() {
        return adAward != null && !adAward.hasExpired();
    }

    public boolean canShowReward() {
        return canReceiveAdReward() || canWatchCoinReward();
    }

    public boolean canWatchCoinReward() {
        if (!isConfigEnabled()) {
            return false;
        }
        int chapterId = getCurrentChapterId();
        if (chapterId == -1) {
            return false;
        }
        // Example: with rate 3, takeCount 2 and valid set, an unclaimed chapter gives true; after
        // one more successful receive takeCount is 3 and it gives false. A null status or config,
        // as after a failed load, also gives false.
        return !claimedChapters.contains(chapterId) && receiveStatus != null && coinConfig != null && coinConfig.valid && receiveStatus.takeCount < coinConfig.rate;
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo awardInfo, boolean valid, boolean finished) {
        if (!isConfigEnabled()) {
            return;
        }

        // Only results tagged with this source belong to the coin reward; other results reaching
        // this shared listener are ignored.
        if ("reader_credit_earn".equals(awardInfo.source)) {
            handleCoinRewardResult(valid);
        }
    }

    private void handleCoinRewardResult(boolean valid) {
        Logger.i("PurchaseViewAdInfo", "onReaderCoinRewardFinish: " + valid);
        // An invalid watch frees the current chapter, which showRewardVideo marked if the reader
        // has not moved on, so the offer can show there again; a valid watch leaves it claimed.
        if (!valid) {
            claimedChapters.remove(getCurrentChapterId());
        } else {
            // The receive call blocks, so it runs on an io thread; the result is observed on the
            // main thread because it shows a toast and refreshes the reader.
            Disposable disposable = Observable.fromCallable(() -> receiveCoinReward("purchase_order_page"))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result.result) {
                            Logger.d("PurchaseViewAdInfo", "reward coin success");
                            ToastUtil.showShort(ResourceUtils.getString(R.string.zx_reward_success_tips,
                                    coinConfig.credits, coinConfig.expireDays));

                            // Counting locally keeps canWatchCoinReward in step with the server
                            // without reloading the status.
                            receiveStatus.takeCount++;
                            // Uses the uid that receiveCoinReward attached to the result.
                            PurchaseManager.getInstance().saveUserCoins(result.totalAmount, result.uid);
                            if (reader != null) {
                                reader.refreshCredits();
                            }
                            trackResult(true);
                        } else {
                            ToastUtil.showShort(result.message);
                            Logger.e("PurchaseViewAdInfo", "reward coin error: " + result.message);
                            trackResult(false);
                        }
                    }, error -> {
                        // Reached when receiveCoinReward throws, as on a non-success or empty
                        // response or a network failure.
                        Logger.e("PurchaseViewAdInfo", "onReaderCoinRewardFinish: ", error);
                        trackResult(false);
                    });
            disposables.add(disposable);
        }
    }

    @NonNull
    private ReaderVideoRewardReceiveResult receiveCoinReward(String pos) throws Exception {
        HttpResultBean<ReaderVideoRewardReceiveResult> response = ApiServiceFactory.getInstance().create(ReaderVideoRewardService.class)
                .receive(pos);
        // A failed or empty response becomes an exception, which goes to the subscriber's error
        // path, so the success path always gets a non-null result.
        if (!response.isSuccess() || response.getValue() == null) {
            throw new Exception(response.getMessage());
        }
        ReaderVideoRewardReceiveResult result = response.getValue();
        // Records the current user id, which the success path passes to saveUserCoins along with
        // the new total.
        result.uid = UserManager.getInstance().getUserId();
        return result;
    }

    /**
     * Does nothing without a current chapter; otherwise it marks the chapter first, so
     * canWatchCoinReward is already false there while the video plays.
     */
    void showRewardVideo(Context context) {
        int chapterId = getCurrentChapterId();
        if (chapterId == -1) {
            return;
        }
        claimedChapters.add(chapterId);

        // 播放后在本章都不再显示
        AdAwardManager.getInstance().showCreditEarnAd(context, "reader");
        trackClick();
    }

    /**
     * Returns the chapter's position from indexOfChapter rather than a chapter id, so
     * claimedChapters holds positions; -1 when the reader, book or current chapter is missing.
     */
    private int getCurrentChapterId() {
        if (reader != null && reader.getBookInfo() != null) {
            BookModel book = reader.getBookInfo();
            if (book == null) {
                return -1;
            }
            Chapter chapter = book.getCurrentChapter();
            if (chapter == null) {
                return -1;
            }
            return book.indexOfChapter(chapter);
        }
        return -1;
    }

    /**
     * Public so the page can report when it shows the offer, while clicks and results are reported
     * from inside this class.
     */
    public void trackExpose() {
        StatTracker2.trackEvent("reader_ad_coin_award_expose", "page_purchase_chapter", (Map) null);
    }

    private void trackClick() {
        StatTracker2.trackEvent("reader_ad_coin_award_click", "page_purchase_chapter", (Map) null);
    }

    private void trackResult(boolean success) {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", String.valueOf(success));
        StatTracker2.trackEvent("reader_ad_coin_award_result", "page_purchase_chapter", params);
    }

    /**
     * Every public check and the finish callback go through this global ad switch.
     */
    public static boolean isConfigEnabled() {
        return AppConfig.isAdEnabled();
    }

}
