/*
 * Keeps the user's coin balance, paid flag, largest gift-coin bonus and per-book purchase records
 * in local caches, and refreshes them from the user, purchase, book and config services. Most
 * reads try one source and fall back to the other. Balances go server first, then the preference
 * cache. Purchase records go either way, chosen by a flag. Batch discounts go server, then the
 * memo, then config. The buy and welfare methods wrap blocking service calls and turn request
 * failures and empty bodies into PurchaseException codes. recharge chains order creation, payment
 * and a balance refresh on the io scheduler. Balance changes reach listeners by two routes:
 * credits listeners on the main thread, fed by refreshUserCoins, and coin observers, which receive
 * only the user id when a balance update or a successful book purchase posts it.
 */
package com.lanrera.zxbook.user.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.cache.CachePage;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.ConfigService;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.common.listener.Listener2;
import com.lanrera.zxbook.common.listener.WeakRefListenerManager;
import com.lanrera.zxbook.common.pay.PayCenter;
import com.lanrera.zxbook.reader.welfare.FreeReadApi;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.recharge.RechargeException;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ThreadUtils;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class PurchaseManager {
    /**
     * Created eagerly when the class loads, so AppUtils.getContext() must already return a context
     * by the first reference to PurchaseManager.
     */
    private static PurchaseManager instance = new PurchaseManager();
    /**
     * Held in a plain HashSet, so adding, removing and notifying stay on the main thread; adding
     * the same listener twice registers it once.
     */
    private Set<CreditsListener> creditsListeners = new HashSet<>();
    /**
     * Also a plain HashSet touched only from main-thread methods; a callback added twice is still
     * called once per notifyResult.
     */
    private Set<ResultCallback> resultListeners = new HashSet<>();
    /**
     * Built once with the singleton and used for the balance and order calls; the other requests
     * build their service on each call.
     */
    private UserService userService = ApiServiceFactory.getInstance().create(UserService.class);
    /**
     * Memo of the last parsed discount list, already sorted and with each chapterSize raised by
     * one; getBatchDiscountsFromConfig returns it while set, and clearBatchDiscountCache drops it.
     */
    private List<BatchDiscount> batchDiscounts;

    /**
     * Opens a private preferences file named after the app package for the per-user paid flags,
     * and builds the manager that dispatches coin events.
     */
    private PurchaseManager() {
        Context context = AppUtils.getContext();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        coinsObservable = new WeakRefListenerManager<>();
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * 获取当前用户金币数
     */
    @WorkerThread
    @Nullable
    public CreditsBean getUserCoins(long userId) {
        // Server first, so a fresh balance is also written to the cache; the cache answers only
        // when the fetch returns null, for example after a network failure.
        CreditsBean coins = fetchUserCoins(userId);

        if (coins == null) {
            coins = getCachedUserCoins(userId);
        }

        return coins;
    }

    /**
     * 从服务器获取用户金币
     */
    @WorkerThread
    public CreditsBean fetchUserCoins(long userId) {
        CreditsBean result;

        // A userId of -1 returns null without a request; getUserCoins then falls back to the cache
        // key user_coins_-1.
        if (userId == -1L) {
            return null;
        }

        try {
            // The request carries no user id, so the balance is whatever the service returns for
            // the current session; userId only chooses the cache key.
            HttpResultBean<CreditsBean> creditsResponse = userService.getCredits();
            result = creditsResponse.getValue();
            // Only a non-null balance is cached, so a failed or empty answer leaves the last
            // stored balance in place for getCachedUserCoins.
            if (result != null) {
                String json = JsonUtil.toJson(result);
                PreferenceUtil.putString("user_coins_" + userId, json);
            } else {
                Logger.e("PurchaseManager", "getUserCoinsFromService null");
            }
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getUserCoinsFromService exception : " + e);
            result = null;
        }

        return result;
    }

    /**
     * 获取上次缓存的金币数目
     *
     * @return null表示缓存没有命中
     */
    @WorkerThread
    public CreditsBean getCachedUserCoins(long userId) {
        // Same key format that fetchUserCoins and saveUserCoins write: one JSON entry per user id.
        String key = "user_coins_" + userId;

        if (PreferenceUtil.contains(key)) {
            return JsonUtil.fromJson(PreferenceUtil.getString(key), CreditsBean.class);
        } else {
            return null;
        }
    }

    @WorkerThread
    private int fetchGiftCoinsFromServer() {
        // Takes the largest creditsGift over both special and basic packages; for example, gifts
        // of 0, 30 and 100 give 100. A failed answer or no packages leave it at 0.
        HttpResultBean<RechargePlanBean> httpResultBean = ApiServiceFactory.getInstance().create(UserService.class).getRechargePlanSync();
        int maxGiftCredits = 0;
        if (httpResultBean.isSuccess() && httpResultBean.getValue() != null) {
            if (httpResultBean.getValue().specialPackages != null) {
                for (RechargePlanBean.PackagesBean pkg : httpResultBean.getValue().specialPackages) {
                    if (pkg.creditsGift > maxGiftCredits) {
                        maxGiftCredits = pkg.creditsGift;
                    }
                }
            }
            if (httpResultBean.getValue().basicPackages != null) {
                for (RechargePlanBean.PackagesBean pkg : httpResultBean.getValue().basicPackages) {
                    if (pkg.creditsGift > maxGiftCredits) {
                        maxGiftCredits = pkg.creditsGift;
                    }
                }
            }
        }
        // Saved even when 0, so the next getGiftCoins reads 0 from the cache instead of asking the
        // server again.
        saveGiftCoins(maxGiftCredits);
        return maxGiftCredits;
    }

    @WorkerThread
    private int getCachedGiftCoins() {
        return PreferenceUtil.getInt("gift_coins");
    }

    /**
     * 获取充值赠送的最大金币值，缓存没有时从服务器获取
     */
    @WorkerThread
    public int getGiftCoins() {
        int ret = getCachedGiftCoins();
        // Only a cached -1 sends getGiftCoins to the server; any other value, including 0, is
        // returned as is.
        if (ret == -1) {
            ret = fetchGiftCoinsFromServer();
        }
        return ret;
    }

    public void saveGiftCoins(int giftCoins) {
        PreferenceUtil.putInt("gift_coins", giftCoins);
    }

    @WorkerThread
    public void saveUserCoins(int coins, long userId) {
        CreditsBean result;
        // Starts from the cached bean so that only totalAmount changes and the other balance
        // fields survive; with no cache, the other three constructor values are 0.
        CreditsBean coinDetail = getCachedUserCoins(userId);
        if (coinDetail != null) {
            coinDetail.totalAmount = coins;
            result = coinDetail;
        } else {
            result = new CreditsBean(coins, 0, 0, 0);
        }
        String json = JsonUtil.toJson(result);
        PreferenceUtil.putString("user_coins_" + userId, json);
    }

    /**
     * The reader's names for the balance: getCredits = getUserCoins, fetchCredits and refreshCredits
     * = fetchUserCoins, getCachedCredits = getCachedUserCoins.
     */
    @WorkerThread
    public CreditsBean getCredits(long userId) {
        return getUserCoins(userId);
    }

    @WorkerThread
    public CreditsBean fetchCredits(long userId) {
        return fetchUserCoins(userId);
    }

    @WorkerThread
    public CreditsBean refreshCredits(long userId) {
        return fetchUserCoins(userId);
    }

    @WorkerThread
    public CreditsBean getCachedCredits(long userId) {
        return getCachedUserCoins(userId);
    }

    /**
     * Keeps the balance a purchase answered with and tells the coin observers.
     */
    @WorkerThread
    public void updateRemainingCredits(int remainingCredits, long userId) {
        // Writes the cache before posting the notification, so observers are told only after the
        // new total has been handed to the cache.
        saveUserCoins(remainingCredits, userId);
        notifyCoinsObservers(userId);
    }

    @WorkerThread
    public void updateCredits(int credits, long userId) {
        updateRemainingCredits(credits, userId);
    }

    /**
     * A monthly member is the user the server flags as vip.
     */
    public boolean isMonthlyMember(long userId) {
        // Looks up the user's info on every call and returns its vip flag as is.
        return UserManager.getInstance().getUserInfo(userId).vip;
    }

    public boolean hasPurchased(long userId) {
        return hasPaid(userId);
    }

    /**
     * The reader asks whether a chapter still has to be bought before buying it.
     */
    public boolean canPurchase(long userId, long bookId, long chapterId) {
        return needBuyChapter(userId, bookId, chapterId);
    }

    public boolean canPurchaseChapters(long userId, long bookId, long[] chapterIds) {
        return needBuyChapters(userId, bookId, chapterIds);
    }

    /**
     * Written by recharge after each emitted payment result; it holds the paymentType sent with
     * that order.
     */
    public String getLastPayType() {
        return PreferenceUtil.getString("last_pay_type");
    }

    public Observable<Boolean> recharge(RechargeParam param) {
        // Runs on the io thread set below. It creates the server order and fails the stream with a
        // RechargeException carrying the server message when the order is refused. Otherwise it
        // emits whatever PayCenter.pay2 returns for the order's queryContent and mPayType.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpResultBean<OrderBean> result = userService.getOrder(param.paymentType, param.rechargePlanId,
                        param.packageId, param.payAmount,
                        param.credits, param.creditsGift, param.windowId, param.userRechargeCouponId);
                if (!result.isSuccess()) {
                    throw new RechargeException(result.getMessage());
                }
                String orderInfo = result.getValue().queryContent;
                return PayCenter.getInstance().pay2(param.mPayType, orderInfo);
            }
        }).doOnNext(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Runs for every emitted result, true or false, before the subscriber sees it.
                // Everything inside is caught and logged, so a failing balance refresh never turns
                // a finished payment into an error.
                try {
                    long userId = UserManager.getInstance().getUserId();
                    if (!hasPaid(userId)) {
                        // The paid flag is set once per user and never cleared here.
                        markPaid(userId);
                    }
                    PreferenceUtil.putString("last_pay_type", param.paymentType);
                    PurchaseManager purchaseManager = PurchaseManager.getInstance();
                    // Read before getUserCoins, because a successful fetch overwrites this cache
                    // entry and the old total would be lost.
                    CreditsBean oldCredits = purchaseManager.getCachedUserCoins(userId);
                    // If the server fetch fails, this is the cached value, so the report then
                    // compares the old total with itself.
                    CreditsBean credits = purchaseManager.getUserCoins(userId);
                    if (credits != null) {
                        purchaseManager.saveUserCoins(credits.totalAmount, userId);
                        int oldCoins = oldCredits == null ? 0 : oldCredits.totalAmount;
                        // The expected gain is paid credits plus gift credits; for example,
                        // credits 50 and gift 10 expect old 100 to become 160.
                        reportRechargeResult(oldCoins, credits.totalAmount, param.creditsGift + param.credits);
                    }
                } catch (Throwable t) {
                    Logger.e("PurchaseManager", "getUserCoins after recharge!", t);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Classifies the new total against two references: the cached total plus the bought credits,
     * and the cached total alone. With old 100 and 60 bought, a new total of 160 gives
     * match_except, 200 gives more_than_except, 130 gives more_than_cache, 100 gives match_cache
     * and 90 gives less_than_cache.
     */
    private void reportRechargeResult(int oldTotal, int newTotal, int credits) {
        String type = "";
        int exceptNewTotal = oldTotal + credits;
        if (exceptNewTotal == newTotal) {
            type = "match_except";
        } else if (newTotal > exceptNewTotal) {
            type = "more_than_except";
        } else if (newTotal > oldTotal) {
            type = "more_than_cache";
        } else if (newTotal == oldTotal) {
            type = "match_cache";
        } else {
            type = "less_than_cache";
        }

        // The report carries the classification and the bought amount, not the totals themselves.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("charge_coins", String.valueOf(credits));
        StatTracker2.report("recharge_coin_result", "unknown", map);
    }

    /**
     * 获取书籍的购买信息
     *
     * @param cacheFirst true-优先从缓存读取, false-优先从服务器获取
     */
    public static PurchaseInfo getPurchaseInfo(long userId, long bookId, boolean cacheFirst) {
        // Both paths return a non-null PurchaseInfo, falling back to an empty one when neither
        // source has a record.
        if (cacheFirst) {
            return getPurchaseInfoCacheFirst(userId, bookId);
        } else {
            return getPurchaseInfoServerFirst(userId, bookId);
        }
    }

    /**
     * The cached purchase record only: null until a sync has fetched it.
     */
    public static PurchaseInfo getPurchaseInfo(long userId, long bookId) {
        return getCachedPurchaseInfo(userId, bookId);
    }

    /**
     * Fetches the book's purchase record from the server into the cache.
     */
    public static PurchaseInfo syncPurchaseInfo(long userId, long bookId) {
        return fetchPurchaseInfoFromServer(userId, bookId);
    }

    private static PurchaseInfo getPurchaseInfoCacheFirst(long userId, long bookId) {
        // A book id of 0 short-circuits to an empty record without touching the cache or the
        // server.
        if (bookId == 0) {
            return new PurchaseInfo();
        }
        PurchaseInfo res = null;

        // A cache hit is returned even if stale; the server is asked only on a miss, and its
        // answer is then cached by fetchPurchaseInfoFromServer.
        res = getCachedPurchaseInfo(userId, bookId);
        Logger.d("PurchaseManager", "purchaseInfo from cache: " + res);
        if (res == null) {
            res = fetchPurchaseInfoFromServer(userId, bookId);
            Logger.d("PurchaseManager", "purchaseInfo from server: " + res);
        }

        if (res == null) {
            res = new PurchaseInfo();
        }
        return res;
    }

    @NonNull
    public static PurchaseInfo getPurchaseInfoServerFirst(long userId, long bookId) {
        if (bookId == 0) {
            return new PurchaseInfo();
        }
        PurchaseInfo res = null;

        // The server answer refreshes the cache; the cache is read only when the request failed or
        // threw.
        res = fetchPurchaseInfoFromServer(userId, bookId);
        Logger.d("PurchaseManager", "purchaseInfo from server: " + res);
        if (res == null) {
            res = getCachedPurchaseInfo(userId, bookId);
            Logger.d("PurchaseManager", "purchaseInfo from cache: " + res);
        }

        if (res == null) {
            res = new PurchaseInfo();
        }
        return res;
    }

    public static PurchaseInfo fetchPurchaseInfoFromServer(long userId, long bookId) {
        PurchaseInfo res = null;
        try {
            HttpResultBean<PurchaseInfo> httpResultBean =
                    ApiServiceFactory.getInstance().create(PurchaseService.class).getBookPurchasedInfo(bookId);
            // A successful answer with no body becomes an empty record, so it is cached too and
            // later cache-first reads stop asking the server; a failed answer returns null and
            // caches nothing.
            if (httpResultBean != null && httpResultBean.isSuccess()) {
                res = httpResultBean.getValue();
                if (res == null) {
                    res = new PurchaseInfo();
                }
            }

            if (res != null) {
                // The key is the user id and the book id joined by an underscore, for example
                // 42_7, matching getCachedPurchaseInfo.
                String key = userId + "_" + bookId;
                String json = JsonUtil.toJson(res);
                CacheManager.getInstance().putString(CachePage.Purchase, key, json);
            }
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getBookPurchaseInfo: bookId = " + bookId, e);
        }
        return res;
    }

    public static PurchaseInfo getCachedPurchaseInfo(long userId, long bookId) {
        String key = userId + "_" + bookId;
        byte[] cache = CacheManager.getInstance().get(CachePage.Purchase, key);
        if (cache == null) {
            return null;
        }
        // Decoded with the platform default charset; the JSON was stored through putString.
        String cacheStr = new String(cache);
        return JsonUtil.fromJson(cacheStr, PurchaseInfo.class);
    }

    /**
     * 购买多章
     *
     * @param bookId     书籍id
     * @param chapterIds 章节id列表
     * @param price      章节价格
     * @param autoBuy    自动购买
     * @return 返回购买结果
     */
    @WorkerThread
    public static PurchaseResult buyChapters(long bookId, long[] chapterIds, long price, boolean autoBuy) {
        Logger.i("PurchaseManager", "buyChapters() called with: bookId = [" + bookId + "], chapterIds = [" + Arrays.toString(chapterIds) + "]" + ", price = [" + price + "], autoBuy = [" + autoBuy + "]");

        // The server tells automatic purchases from user-started ones by this type string.
        String type = autoBuy ? "auto" : "active";
        HttpResultBean<PurchaseResult> httpResultBean;
        try {
            httpResultBean = ApiServiceFactory.getInstance().create(PurchaseService.class).buyChapters(bookId, chapterIds, price, type);
        } catch (Exception e) {
            Logger.e("PurchaseManager", "buyChapters: ", e);
            // Any exception from the request becomes code 1003, and a missing response or body
            // becomes 1001 below, so callers never get null here.
            throw new PurchaseException(1003);
        }

        if (httpResultBean == null || httpResultBean.getValue() == null) {
            Logger.e("PurchaseManager", "buyChapters: error, result null!");
            throw new PurchaseException(1001);
        }
        return httpResultBean.getValue();
    }

    /**
     * 购买整书
     *
     * @param bookId  书籍Id
     * @param autoBuy 自动购买
     * @return 购买结果
     */
    @WorkerThread
    public static PurchaseResult buyBook2(long userId, long bookId, boolean autoBuy) throws PurchaseException {
        HttpResultBean<PurchaseResult> httpResultBean;

        // Same error mapping as buyChapters, but the purchase type is always active and autoBuy is
        // sent as its own flag.
        try {
            PurchaseService service = ApiServiceFactory.getInstance().create(PurchaseService.class);
            httpResultBean = service.buyBook(userId, bookId, "active", autoBuy);
        } catch (Exception exception) {
            Logger.e("PurchaseManager", "buyBook", exception);
            throw new PurchaseException(1003);
        }

        if (httpResultBean == null || httpResultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        PurchaseResult result = httpResultBean.getValue();

        // 购买成功，通知金币变化
        if (result != null && result.success) {
            PurchaseManager.getInstance().notifyCoinsObservers(userId);
        }

        return result;
    }

    /**
     * Per-user flag in the package-named preferences; it is false until markPaid runs for that id.
     */
    public boolean hasPaid(long userId) {
        return preferences.getBoolean("has_pay_" + userId, false);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences already return true to
     * hasPaid right after.
     */
    public void markPaid(long userId) {
        preferences.edit().putBoolean("has_pay_" + userId, true).apply();
    }

    @Nullable
    public OrderWelfare getOrderWelfare() throws PurchaseException {
        // Every exception, including one from reading the response, becomes code 1005; a
        // successful call can still return null.
        try {
            HttpResultBean<OrderWelfare> response = ApiServiceFactory.getInstance().create(PurchaseService.class).getOrderWelfare();
            return response.getValue();
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }
    }

    public PurchaseText getPurchaseText() {
        PurchaseText purchaseText = null;
        // Failures are only logged at debug level and yield null.
        try {
            HttpResultBean<PurchaseText> response = ApiServiceFactory.getInstance().create(PurchaseService.class).getPurchaseText();
            purchaseText = response.getValue();
        } catch (Exception e) {
            Logger.d("PurchaseManager", "getPurchaseText: " + e);
        }
        return purchaseText;
    }

    @Nullable
    public FreeReadInfoBean getFreeReadInfo() {
        FreeReadInfoBean freeReadInfoBean = null;
        try {
            HttpResultBean<FreeReadInfoBean> httpResultBean = ApiServiceFactory.getInstance().create(FreeReadApi.class).getFreeReadWinInfo();
            // A null response, a null body or an exception all yield null.
            if (httpResultBean != null && httpResultBean.getValue() != null) {
                freeReadInfoBean = httpResultBean.getValue();
            }
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getFreeReadInfo fail : " + e);
            freeReadInfoBean = null;
        }

        return freeReadInfoBean;
    }

    @Nullable
    public PurchaseResult buyWithWelfare(long bookId, long chapterId, long price, long winId) throws PurchaseException {
        HttpResultBean<PurchaseResult> httpResultBean;
        // Request errors map to 1005 and an empty response to 1001; the purchase type is active
        // and the trailing true is passed as is.
        try {
            PurchaseService service = ApiServiceFactory.getInstance().create(PurchaseService.class);
            httpResultBean = service.buyExclusiveWelfare(bookId, chapterId, price, "active", winId, true);
        } catch (Exception exception) {
            Logger.e("PurchaseManager", "getExclusiveWelfare: fail", exception);
            throw new PurchaseException(1005);
        }

        if (httpResultBean == null || httpResultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return httpResultBean.getValue();
    }

    @Nullable
    public PurchaseResult buyWelfareChapters(long bookId, long chapterId, long price, long winId) throws PurchaseException {
        HttpResultBean<PurchaseResult> httpResultBean;
        try {
            // Same mapping as buyWithWelfare, through the redeem endpoint.
            PurchaseService service = ApiServiceFactory.getInstance().create(PurchaseService.class);
            httpResultBean = service.buyRedeemWelfare(bookId, chapterId, price, "active", winId, true);
        } catch (Exception exception) {
            Logger.e("PurchaseManager", "getExclusiveWelfare: fail", exception);
            throw new PurchaseException(1005);
        }

        if (httpResultBean == null || httpResultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return httpResultBean.getValue();
    }

    @Nullable
    public PurchaseResult buyWithCoupon(long bookId, long chapterId, long price, long winId) throws PurchaseException {
        HttpResultBean<PurchaseResult> httpResultBean;
        try {
            // Same pattern, through the coupon endpoint; failures are logged under their own
            // message text.
            PurchaseService purchaseService = ApiServiceFactory.getInstance().create(PurchaseService.class);
            httpResultBean = purchaseService.buyConpusWelfare(bookId, chapterId, price, "active", winId, true);
        } catch (Exception exception) {
            Logger.e("PurchaseManager", "buyConpusWelfare: fail", exception);
            throw new PurchaseException(1005);
        }

        if (httpResultBean == null || httpResultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return httpResultBean.getValue();
    }

    public boolean needBuyChapter(long userId, long bookId, long chapterId) {
        boolean needBuy = false;
        try {
            HttpResultBean<List<ContentUrl>> httpResultBean =
                    ApiServiceFactory.getInstance().create(BookApiService.class)
                            .getBookContentUrl(userId, bookId, String.valueOf(chapterId), true);
            // Code 4500 answers that the chapter must be bought, without reading the body.
            if (httpResultBean.getCode() == 4500) {
                return true;
            }
            List<ContentUrl> contentUrls = httpResultBean.getValue();
            // Anything but exactly one content entry counts as needing purchase, and so does any
            // exception, so failures and odd answers all return true.
            if (contentUrls.size() != 1) {
                needBuy = true;
            } else {
                needBuy = contentUrls.get(0).needBuy;
            }
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getContentUrls", e);
            needBuy = true;
        }
        return needBuy;
    }

    public boolean needBuyChapters(long userId, long bookId, long[] chapterIds) {
        boolean needBuy = false;
        try {
            // Arrays.toString gives "[3, 4, 5]", and stripping the brackets sends "3, 4, 5"; an
            // empty array sends an empty string.
            String strIds = Arrays.toString(chapterIds);
            strIds = strIds.substring(1, strIds.length() - 1);
            HttpResultBean<List<ContentUrl>> httpResultBean =
                    ApiServiceFactory.getInstance().create(BookApiService.class)
                            .getBookContentUrl(userId, bookId, strIds, true);
            // Code 4500 returns true without reading the body, as in needBuyChapter.
            if (httpResultBean.getCode() == 4500) {
                return true;
            }
            List<ContentUrl> contentUrls = httpResultBean.getValue();
            // A count that differs from the number of ids asked for returns true.
            if (contentUrls.size() != chapterIds.length) {
                needBuy = true;
            } else {
                // Returns true only when every entry needs buying; one entry with needBuy false
                // makes the whole batch false, so flags true, false, true give false.
                needBuy = true;
                for (ContentUrl contentUrl : contentUrls) {
                    if (!contentUrl.needBuy) {
                        needBuy = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("PurchaseManager", "getContentUrls", e);
            needBuy = true;
        }
        return needBuy;
    }

    /**
     * Throws with the server message on a failed answer; a successful answer may still carry a
     * null map.
     */
    public static HashMap<String, String> loadConfigs(List<String> keys) throws Exception {
        HttpResultBean<HashMap<String, String>> httpResultBean =
                ApiServiceFactory.getInstance().create(ConfigService.class)
                        .loadSpecificConfig(keys);
        if (!httpResultBean.isSuccess()) {
            throw new Exception(httpResultBean.getMessage());
        }
        return httpResultBean.getValue();
    }

    @Nullable
    public List<BatchDiscount> getBatchDiscounts() {
        // Any failure in loading or parsing is printed and falls through to the fallback below.
        List<BatchDiscount> batchDiscounts = null;
        try {
            String key = Config.BATCH_DISCOUNT.getKey();
            HashMap<String, String> map = loadConfigs(Collections.singletonList(key));
            if (map != null) {
                String value = map.get(key);
                if (value != null) {
                    batchDiscounts = PurchaseManager.getInstance().parseBatchDiscounts(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A server list replaces the memo. Without one, getBatchDiscountsFromConfig returns the
        // memo if it is set, else parses Config.BATCH_DISCOUNT.getValue(), and may return null.
        if (batchDiscounts == null) {
            batchDiscounts = getBatchDiscountsFromConfig();
        } else {
            this.batchDiscounts = batchDiscounts;
        }
        return batchDiscounts;
    }

    public List<BatchDiscount> getBatchDiscountsFromConfig() {
        if (batchDiscounts != null) {
            return batchDiscounts;
        }
        String value = Config.BATCH_DISCOUNT.getValue();
        if (value != null) {
            batchDiscounts = parseBatchDiscounts(value);
            return batchDiscounts;
        } else {
            return null;
        }
    }

    public void clearBatchDiscountCache() {
        batchDiscounts = null;
    }

    @Nullable
    private List<BatchDiscount> parseBatchDiscounts(String param) {
        // Returns null when the JSON parser does. Otherwise the list is sorted by chapterSize
        // ascending and each size is raised by one, so [10, 5] becomes [6, 11]. Only the freshly
        // parsed list is raised, so the memoized list is raised exactly once.
        List<BatchDiscount> res = JsonUtil.fromJson(param, new com.google.gson.reflect.TypeToken<List<BatchDiscount>>() {
        }.getType());

        if (res == null) {
            return null;
        }
        Collections.sort(res, (o1, o2) -> o1.chapterSize - o2.chapterSize);

        for (BatchDiscount i : res) {
            i.chapterSize = i.chapterSize + 1;
        }
        return res;
    }

    /**
     * @param listener MAIN THREAD
     */
    @MainThread
    public void addCreditsListener(@NonNull CreditsListener listener) {
        creditsListeners.add(listener);
    }

    /**
     * @param listener MAIN THREAD
     */
    @MainThread
    public void removeCreditsListener(@NonNull CreditsListener listener) {
        creditsListeners.remove(listener);
    }

    /**
     * MAIN THREAD
     */
    private void notifyCreditsListeners(CreditsBean credits) {
        // Calls listeners in HashSet order, not the order they were added.
        for (CreditsListener i : creditsListeners) {
            i.onCreditsChanged(credits);
        }
    }

    @MainThread
    @SuppressLint("CheckResult")
    public void refreshUserCoins() {
        // Fetches the balance on an io thread and notifies the credits listeners on the main
        // thread.
        Observable.just(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<Boolean, CreditsBean>() {
                    @Override
                    public CreditsBean apply(Boolean aBoolean) throws Exception {
                        // Reads the current user id at fetch time, not at the moment
                        // refreshUserCoins was called.
                        long userId = UserManager.getInstance().getUserId();
                        // In RxJava 2 a map that returns null fails the stream with a
                        // NullPointerException, so a failed fetch reaches the error consumer and
                        // listeners are never called with null.
                        return fetchUserCoins(userId);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<CreditsBean>() {
                    @Override
                    public void accept(CreditsBean credits) throws Exception {
                        notifyCreditsListeners(credits);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Logs and swallows the error, so listeners keep the last value they were
                        // sent.
                        Logger.e("PurchaseManager", "updateUserCoins error: ", throwable);
                    }
                });
    }

    @MainThread
    public void addResultListener(ResultCallback callback) {
        resultListeners.add(callback);
    }

    @MainThread
    public void removeResultListener(ResultCallback callback) {
        resultListeners.remove(callback);
    }

    @MainThread
    public void notifyResult(int result) {
        // Each registered callback gets the same result value, in HashSet order.
        for (ResultCallback i : resultListeners) {
            i.onResult(result);
        }
    }

    public interface CreditsListener {
        void onCreditsChanged(CreditsBean bean);
    }

    /**
     * Coin observers receive only the user id whose balance changed and must read the balance
     * themselves.
     */
    public interface CoinsObserver extends Listener2<Long> {
    }

    /**
     * Dispatches Long user ids to the registered coin observers.
     */
    private WeakRefListenerManager<Long> coinsObservable;
    /**
     * Package-private, so other classes in this package can reach the paid-flag preferences
     * directly.
     */
    SharedPreferences preferences;

    private void notifyCoinsObservers(long userId) {
        // Dispatch is handed to ThreadUtils.runOnWorker rather than called inline; observers
        // should not expect to run on the main thread.
        ThreadUtils.runOnWorker(() -> {
            coinsObservable.dispatchEvent(userId);
        });
    }

    public void addCoinsObserver(CoinsObserver observer) {
        coinsObservable.addListener(observer);
    }

    public void removeCoinsObserver(CoinsObserver observer) {
        coinsObservable.removeListener(observer);
    }
}
