/*
 * Drives the reader's chapter purchase bar: it decides whether a chapter needs the bar, loads
 * charge and offer data off the main thread, picks at most one offer, and binds the result to the
 * PurchaseView. requestPurchaseView is the entry point: a null or unpaid chapter hides the bar,
 * and a paid one may first refresh the coin reward on an io thread before updateView shows either
 * the ad-award variant or calls loadUserChargeInfo. welfareState gates loading: 0 starts a load, 1
 * ignores calls while loading, and 2 reuses the cached orderWelfare until reset() returns it to 0.
 * Per-type daily show counts live in preferences, written by recordWelfareShow and read by
 * shouldShowWelfare. destroy() hides the bar, releases the reward controller and disposes pending
 * requests.
 */
package com.lanrera.zxbook.reader.purchase;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoTimeManager;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.reader.ReaderConfig;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.online.BaseChapter;
import com.lanrera.zxbook.reader.model.online.OnlineBook;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.CouponsBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.OrderWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseText;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class PurchaseViewHelper {
    /**
     * -1 makes loadUserChargeInfo bind the bar at once without querying any user data.
     */
    long uid = -1;
    PurchaseView view;
    ReaderPresenter purchaseClickListener;
    OnlineBook chapter;
    BaseChapter chapterInfo;
    int chapterPosition;
    ExclusiveWelfare exclusiveWelfare;
    private FreeReadInfoBean freeReadInfo;
    OrderWelfare orderWelfare;
    private PurchaseInfo purchaseInfo;
    private boolean showWelfare = true;
    /**
     * Static, so every helper shares the text from the latest load; getPurchaseText fills in a
     * default title when it is absent.
     */
    private static PurchaseText purchaseText;
    /**
     * 0, 1 or 2 as described in loadUserChargeInfo; only reset() sets it back to 0.
     */
    private int welfareState = 0;
    /**
     * Cleared before each welfare load and disposed in destroy().
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * recordWelfareShow counts a show only while this is true, so rebinding the same chapter does
     * not raise the daily count.
     */
    private boolean chapterChanged = true;
    /** The book's stored auto-buy choice, read with the bar's data (off the main thread). */
    private boolean autoBuy;
    /**
     * Created in the constructor and never replaced, so the lambdas below and the view always see
     * the same controller.
     */
    private PurchaseAdRewardController welfareModel;

    public PurchaseViewHelper(PurchaseView view, ReaderPresenter purchaseClickListener) {
        welfareModel = new PurchaseAdRewardController(purchaseClickListener);
        this.view = view;
        this.purchaseClickListener = purchaseClickListener;
        this.view.setPurchaseClickListener(purchaseClickListener);
    }

    public void requestPurchaseView(OnlineBook chapter, BaseChapter chapterInfo, int chapterPosition, long uid) {
        if (chapter == null || chapterInfo == null) {
            hidePurchaseView();
        } else if (chapterInfo.isPaid()) {
            // The coin reward is fetched again before binding when the controller reports it
            // finished or not showable; otherwise the bar is bound at once with the current state.
            if (welfareModel.isCoinRewardFinished() || !welfareModel.canShowReward()) {
                io.reactivex.disposables.Disposable disposable = Observable
                        .fromCallable((Callable<PurchaseAdRewardController>) () -> {
                            welfareModel.requestCoinReward();
                            return welfareModel;
                        })
                        .onErrorReturn(throwable -> welfareModel)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .compose(new LoadingDialogTransformer(view, 0L))
                        .doOnNext(controller -> {
                            updateView(chapter, chapterInfo, chapterPosition, uid, welfareModel);
                        })
                        .subscribe();
                disposables.add(disposable);
            } else {
                updateView(chapter, chapterInfo, chapterPosition, uid, welfareModel);
            }
        } else {
            hidePurchaseView();
        }
    }

    /**
     * The ad-award variant wins over the paid path when the book enables it; the chapter is
     * checked for isPaid again because this may run later on the reward callback.
     */
    private void updateView(OnlineBook chapter, BaseChapter chapterInfo, int chapterPosition, long uid, PurchaseAdRewardController welfareModel) {
        this.chapter = chapter;
        this.chapterInfo = chapterInfo;
        if (chapter.adAwardEnabled) {
            showContainer();
            view.showAdRewardPurchase(chapter, welfareModel);
        } else if (chapterInfo.isPaid()) {
            showContainer();
            loadUserChargeInfo(chapter, chapterInfo, chapterPosition, uid, welfareModel);
        } else {
            hidePurchaseView();
        }
    }

    public AdAwardBean getAdAward() {
        return welfareModel.getAdAward();
    }

    public void resetAdAward() {
        welfareModel.clearAdAward();
    }

    public void hidePurchaseView() {
        view.hidePurchase();
        hideContainer();
    }

    /**
     * Assumes the view is attached to a ViewGroup parent; the whole container is toggled, not just
     * the view.
     */
    private void hideContainer() {
        ((ViewGroup) view.getParent()).setVisibility(View.GONE);
    }

    private void showContainer() {
        ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to a configured default text when no free-read info was loaded.
     */
    private String getWelfareTitle() {
        if (freeReadInfo != null) {
            return freeReadInfo.title;
        } else {
            return Config.CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC.getValue();
        }
    }

    public void showPurchaseContent() {
        view.showContent();
        showContainer();
    }

    public void refreshWelfareView() {
        showWelfare = true;
        view.bindWelfare(exclusiveWelfare, showWelfare, chapter, chapterInfo, chapterPosition, uid, welfareModel);
    }

    /**
     * Binds the signed-in purchase bar: the first call starts one background load of free-read
     * info, texts, order offers, purchase record and auto-buy choice, and later calls rebind from
     * the cached data until reset().
     */
    private void loadUserChargeInfo(final OnlineBook chapter, final BaseChapter chapterInfo, final int chapterPosition, final long uid, PurchaseAdRewardController welfareModel) {
        // This early return skips storing the chapter fields, so they keep their previous values.
        if (uid == -1) {
            //未登录不查询，直接走未登录的逻辑，如果需要扩展，可以照登录的改一份
            Logger.i("PurchaseViewHelper", "loadUserChargeInfo: default uid!");
            view.bindPurchase(chapter, chapterInfo, chapterPosition, uid, null, welfareModel);
            return;
        }
        // Must run before this.chapterInfo is overwritten. Example: the last chapter had id 12 and
        // the new one has id 12, so this is false and the show is not counted again.
        this.chapterChanged = this.chapterInfo == null || chapterInfo.getId() != this.chapterInfo.getId();
        this.chapter = chapter;
        this.chapterInfo = chapterInfo;
        this.chapterPosition = chapterPosition;
        this.uid = uid;

        // The fields above are already updated, so when the running load finishes it binds the
        // chapter of this latest call, because the callback reads the helper's fields.
        if (welfareState == 1) {
            //曾经获取过，在获取的过程中重复调用了，不做操作
            return;
        } else if (welfareState == 2) {
            // Loaded state: the offer is chosen again from the cached orderWelfare because the
            // buyable chapter count can differ for the new chapter; no request is made.
            ExclusiveWelfare welfare = null;
            if (orderWelfare != null) {
                exclusiveWelfare = findExclusiveWelfare(orderWelfare, uid);
                welfare = exclusiveWelfare;
                recordWelfareShow(welfare != null ? welfare.type : null);
            }
            view.bindWelfare(welfare, showWelfare, this.chapter, this.chapterInfo, chapterPosition, uid, welfareModel);
            return;
        } else {
            Logger.i("PurchaseViewHelper", "loadUserChargeInfo: load welfare!");//加载之前会看到这个
            welfareState = 1;
            view.showLoading();
            // Clears every subscription held in the set before starting the new load.
            disposeRequests();
            //重新执行所有的请求（会取消其他计算的）
            io.reactivex.disposables.Disposable disposable = Observable.fromCallable((Callable<Boolean>) () -> {
                if (ReaderConfig.isFreeReadEnabled() && ReaderConfig.isFreeReadAvailable()) {
                    freeReadInfo = PurchaseManager.getInstance().getFreeReadInfo();
                    Logger.d("PurchaseViewHelper", "get has free read from server : " + freeReadInfo);
                }
                purchaseText = PurchaseManager.getInstance().getPurchaseText();
                orderWelfare = PurchaseManager.getInstance().getOrderWelfare();

                // Kept for needPurchase and markChapterBought.
                purchaseInfo = PurchaseManager.getPurchaseInfo(uid, chapter.getBookId(), true);
                // Read here because the buy button asks isAutoBuyChecked on the main thread.
                autoBuy = AutoBuyRecordManager.getInstance().isAutoBuy(chapter.getBookId(), uid);
                ExclusiveWelfare findResult = findExclusiveWelfare(orderWelfare, uid);
                if (findResult != null) {
                    exclusiveWelfare = findResult;
                    return true;
                }
                return false;
            }).onErrorReturnItem(Boolean.FALSE)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean succeed) throws Exception {
                            // Set even when the load failed, so no retry happens until reset().
                            welfareState = 2;
                            // The three branches differ only in the title: free read enabled and
                            // available shows getWelfareTitle, enabled but unavailable shows a
                            // null title, disabled hides the title.
                            if (ReaderConfig.isFreeReadEnabled()) {
                                if (ReaderConfig.isFreeReadAvailable()) {
                                    view.hideLoading();
                                    ExclusiveWelfare welfare = null;
                                    if (succeed) {
                                        welfare = exclusiveWelfare;
                                    }
                                    String welfareType = null;
                                    if (succeed) {
                                        // succeed is true only when the callable stored a non-null
                                        // result, so welfare is set whenever this line runs.
                                        welfareType = welfare.type;
                                    }
                                    recordWelfareShow(welfareType);
                                    // Uses the helper's fields rather than the method's parameters
                                    // so that a call made during the load is the one that gets
                                    // bound.
                                    view.bindWelfare(welfare, showWelfare, PurchaseViewHelper.this.chapter, PurchaseViewHelper.this.chapterInfo, PurchaseViewHelper.this.chapterPosition, PurchaseViewHelper.this.uid, welfareModel);
                                    view.showFreeReadTitle(getWelfareTitle());
                                } else {
                                    view.hideLoading();
                                    ExclusiveWelfare welfare = null;
                                    if (succeed) {
                                        welfare = exclusiveWelfare;
                                    }
                                    String welfareType = null;
                                    if (succeed) {
                                        welfareType = welfare.type;
                                    }
                                    recordWelfareShow(welfareType);
                                    view.bindWelfare(welfare, showWelfare, PurchaseViewHelper.this.chapter, PurchaseViewHelper.this.chapterInfo, PurchaseViewHelper.this.chapterPosition, PurchaseViewHelper.this.uid, welfareModel);
                                    view.showFreeReadTitle(null);
                                }
                            } else {
                                view.hideLoading();
                                ExclusiveWelfare welfare = null;
                                if (succeed) {
                                    welfare = exclusiveWelfare;
                                }
                                String welfareType = null;
                                if (succeed) {
                                    welfareType = welfare.type;
                                }
                                recordWelfareShow(welfareType);
                                view.bindWelfare(welfare, showWelfare, PurchaseViewHelper.this.chapter, PurchaseViewHelper.this.chapterInfo, PurchaseViewHelper.this.chapterPosition, PurchaseViewHelper.this.uid, welfareModel);
                                view.hideFreeReadTitle();
                            }
                        }
                    }).subscribe();

            disposables.add(disposable);
        }
    }

    /**
     * Forces the next loadUserChargeInfo to fetch everything again; autoBuy and chapterChanged
     * keep their values.
     */
    public void reset() {
        welfareState = 0;
        exclusiveWelfare = null;
        freeReadInfo = null;
        orderWelfare = null;
        purchaseInfo = null;
    }

    /**
     * The count comes from the presenter and is what the offer thresholds in checkWelfare2 compare
     * against.
     */
    private int getChapterBuyCount() {
        return purchaseClickListener.countPurchasable(chapter, chapterInfo);
    }

    /**
     * A price of 0 never needs purchase; with no purchase record loaded (signed out, or after
     * reset) a priced chapter counts as unbought. Example: price 5 and a chapter id not marked
     * bought gives true.
     */
    public boolean needPurchase(BaseChapter chapterInfo) {
        return chapterInfo.getPrice() != 0
                && (purchaseInfo == null || !purchaseInfo.hasBuyChapter(chapterInfo.getChapterId()));
    }

    private void disposeRequests() {
        this.disposables.clear();
    }

    public ExclusiveWelfare getExclusiveWelfare() {
        return exclusiveWelfare;
    }

    public boolean isPurchaseShowing() {
        return view.isShowing();
    }

    /**
     * Only acts for a paid chapter that has been bound.
     */
    public void refreshPurchase(int count) {
        if (chapterInfo != null && chapterInfo.isPaid()) {
            view.updatePurchaseCount(count, exclusiveWelfare, chapterInfo);
        }
    }

    public void hideWelfare() {
        view.hideWelfareView();
    }

    /**
     * Order of choice: for a user who is not a monthly member and whose userPurchaseStatus is 2 or
     * 3, the first special package that passes the daily limit, else the second; if that fails
     * checkWelfare2, a coupon matched to the credit balance. Exceptions are logged and whatever
     * was found up to then is checked again at the end.
     */
    @Nullable
    private ExclusiveWelfare findExclusiveWelfare(OrderWelfare orderWelfare, long uid) {
        if (orderWelfare == null) {
            Logger.d("PurchaseViewHelper", "getExclusiveWelfare: orderWelfare null");
            return null;
        }

        ExclusiveWelfare findResult = null;
        try {
            if (!PurchaseManager.getInstance().isMonthlyMember(this.uid)) { //不是包月用户
                boolean validWelfare = orderWelfare.userPurchaseStatus == 2 || orderWelfare.userPurchaseStatus == 3;
                if (validWelfare) {
                    List<ExclusiveWelfare> specialPackages = orderWelfare.purchaseUserPlanVo.specialPackages;
                    if (specialPackages != null) {
                        // Only the first two packages are looked at, and the first wins when both
                        // qualify.
                        if (specialPackages.size() > 0 && shouldShowWelfare(specialPackages.get(0))) {
                            findResult = specialPackages.get(0);
                        } else if (specialPackages.size() > 1 && shouldShowWelfare(specialPackages.get(1))) {
                            findResult = specialPackages.get(1);
                        }
                    }
                }
            }

            // A package that fails the chapter count check falls through to the coupon search
            // instead of ending the search.
            if (findResult != null && !checkWelfare2(findResult)) {
                findResult = null;
            }

            if (findResult == null) {
                CreditsBean credits = PurchaseManager.getInstance().getCredits(uid);
                // The coupon is wrapped as an ExclusiveWelfare of type coupon, which checkWelfare2
                // maps to code 3.
                CouponsBean couponsBean = findCoupon(orderWelfare.purchaseUserPlanVo.coupons, credits.totalAmount);
                if (couponsBean != null) {
                    findResult = new ExclusiveWelfare();
                    findResult.type = "coupon";
                    findResult.couponsBean = couponsBean;
                }
            }
        } catch (Exception e) {
            Logger.e("PurchaseViewHelper", "getExclusiveWelfare: fail", e);
        }
        // Final check, so a coupon whose chapter count exceeds the buyable count also gives null.
        return checkWelfare2(findResult) ? findResult : null;
    }

    /**
     * Only first_recharge and chapter offers are counted; coupons and other types are ignored.
     * Example: stored day equals today and count is 2, so the count becomes 3; a different stored
     * day resets it to 1 with today as the new day.
     */
    public void recordWelfareShow(String welfareType) {
        if (welfareType == null || !chapterChanged) {
            return;
        }
        if ("first_recharge".equals(welfareType) || "chapter".equals(welfareType)) {
            long today = TimeUtil.getToday();
            long lastShowTime = PreferenceUtil.getLong("last_show_time_" + welfareType);
            // A stored -1 is treated as never shown and starts the count at 1.
            if (lastShowTime != -1) {
                if (today != lastShowTime) {
                    PreferenceUtil.putInt("today_show_num_" + welfareType, 1);
                    PreferenceUtil.putLong("last_show_time_" + welfareType, today);
                    Logger.d("PurchaseViewHelper", "welfareShowCount: 1");
                } else {
                    int showNum = PreferenceUtil.getInt("today_show_num_" + welfareType);
                    PreferenceUtil.putInt("today_show_num_" + welfareType, ++showNum);
                    Logger.d("PurchaseViewHelper", "welfareShowCount: " + showNum);
                }
            } else {
                PreferenceUtil.putInt("today_show_num_" + welfareType, 1);
                PreferenceUtil.putLong("last_show_time_" + welfareType, today);
                Logger.d("PurchaseViewHelper", "welfareShowCount: 1");
            }
        }
    }

    /**
     * Shows when the type was never shown, was last shown on another day, or today's count is
     * still below showTimes. Example: showTimes 3 and a count of 3 today gives false; the keys are
     * the same ones recordWelfareShow writes.
     */
    public boolean shouldShowWelfare(@Nullable ExclusiveWelfare welfare) {
        if (welfare == null) {
            return false;
        }

        String type = welfare.type;
        int showTimes = welfare.showTimes;

        long today = TimeUtil.getToday();
        long lastShowTime = PreferenceUtil.getLong("last_show_time_" + type);

        return lastShowTime == -1 || today != lastShowTime || showTimes > PreferenceUtil.getInt("today_show_num_" + type);
    }

    /**
     * Fills the shared object in place with the default title when it or its title is missing, so
     * callers always get a non-empty title.
     */
    public static PurchaseText getPurchaseText() {
        if (purchaseText == null) {
            purchaseText = new PurchaseText();
            purchaseText.title = AppUtils.getString(R.string.zx_recharge_and_buy);
        } else if (TextUtils.isEmpty(purchaseText.title)) {
            purchaseText.title = AppUtils.getString(R.string.zx_recharge_and_buy);
        }
        return purchaseText;
    }

    /**
     * Chapter offers (code 1) need the buyable count to reach value, first_recharge (2) always
     * passes, coupons (3) need the count to reach the coupon's chapters. Example: value 10 and
     * count 8 gives false. Codes the view does not support fail first.
     */
    private boolean checkWelfare2(ExclusiveWelfare welfareTest) {
        if (welfareTest == null) {
            return false;
        }
        int typeCode = getWelfareTypeCode(welfareTest);
        if (!PurchaseView.isSupportedType(typeCode)) {
            return false;
        }
        int count = getChapterBuyCount();
        switch (typeCode) {
            case 1:
                Logger.d("PurchaseViewHelper", "checkWelfare() returned: needBuy: " + count + ", value=" + welfareTest.value);
                return count >= welfareTest.value;
            case 2:
                return true;
            case 3:
                return count >= welfareTest.couponsBean.chapters;
        }
        return false;
    }

    /**
     * Returns the first coupon in list order whose inclusive start-end range holds the balance.
     * Example: start 0, end 100 and a balance of 100 matches.
     */
    private CouponsBean findCoupon(List<CouponsBean> coupons, int totalAmount) {
        if (coupons == null) {
            return null;
        }
        for (CouponsBean bean : coupons) {
            if (totalAmount >= bean.start && totalAmount <= bean.end) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Maps the type string to the codes used by checkWelfare2 and PurchaseView; null or unknown
     * types give -1.
     */
    public static int getWelfareTypeCode(@Nullable ExclusiveWelfare welfareTest) {
        if (welfareTest == null) {
            return -1;
        }
        String type = welfareTest.getWelfareType();
        if ("first_recharge".equals(type)) {
            return 2;
        } else if ("chapter".equals(type)) {
            return 1;
        } else if ("coupon".equals(type)) {
            return 3;
        }
        return -1;
    }

    /**
     * The ad is shown and the click tracked only when online and not cooling down; offline shows a
     * toast instead.
     */
    static void onAdAwardClick(Context context) {
        if (!NetworkUtils.isOnline(context)) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            return;
        }
        if (RewardVideoTimeManager.getInstance().checkCoolingDown(true, true)) {
            return;
        }
        AdAwardManager.getInstance().showGainReadTimeAd(context, "reader");
        StatTracker2.track("reader_ad_award_click", "reader", (Map) null);
    }

    static void onAdAwardExpose() {
        StatTracker2.track("reader_ad_award_expose", "reader", (Map) null);
    }

    /**
     * Selected in portrait, unselected in landscape.
     */
    static void updateViewSelected(View view) {
        if (ReadingConfig.getInstance().isLandscape()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    /**
     * After dispose the set disposes anything added later right away, so the helper should not be
     * used again.
     */
    public void destroy() {
        hidePurchaseView();
        if (welfareModel != null) {
            welfareModel.release();
        }
        disposables.dispose();
    }

    public AdAwardBean getAdAwardInfo() {
        return welfareModel.fetchAdAward();
    }

    /**
     * Updates the cached record so needPurchase turns false for that chapter without a reload;
     * does nothing when no record was loaded.
     */
    public void markChapterBought(BaseChapter chapterInfo) {
        if (purchaseInfo != null) {
            purchaseInfo.markBuyChapter(chapterInfo.getChapterId());
        }
    }

    /** Lays the bar out again after the orientation or the theme changed. */
    public void relayout() {
        view.refreshLayout();
    }

    /**
     * The bar has no check box of its own: the book's stored auto-buy choice stands for it, as
     * read when the bar was loaded (the buy button asks on the main thread, where the database
     * can't be read).
     */
    public boolean isAutoBuyChecked() {
        return chapter != null && autoBuy;
    }

    /** Shows the bar again for the chapter it was last asked for (after a return to the reader). */
    public void continueRead() {
        // With no chapter stored yet, requestPurchaseView just hides the bar.
        requestPurchaseView(chapter, chapterInfo, chapterPosition, uid);
    }

    /**
     * Passes the balance straight to the view.
     */
    public void setBalance(int balance) {
        view.setBalance(balance);
    }
}
