/*
 * Loads ad strategy lists saved as JSON in preferences, refreshes them from a remote service when
 * they are stale, and serves the entry for a book type to callers. The constructor reads the
 * stored timestamp and list, then either starts a forced refresh or adopts the cached list. Each
 * getStrategy call first re-checks staleness through updateConfig(false). A refresh runs on the io
 * scheduler and is delivered on the main thread, where a same-day result first takes over the
 * cached exposure progress through compareStrategy. save() cancels any pending refresh and writes
 * the timestamp and the active list back.
 */
package com.lanrera.zxbook.reader.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.AppConfig;
import com.lanrera.zxbook.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AdStrategyConfig {
    private static final String TAG = "AdStrategyConfig";
    /**
     * Read once when the class loads and compared against millisecond differences of
     * System.currentTimeMillis(), so a later change to the config value has no effect on this
     * process.
     */
    private static final long updateInterval = AppConfig.AD_CONFIG_UPDATE_INTERVAL.getIntValue();

    /**
     * Set when a refresh is started, not when it succeeds, so a failed request also waits a full
     * interval or a new day before retrying.
     */
    private long lastUpdateTime;
    /**
     * Last list parsed from preferences or downloaded; may be null, which isStale treats as stale.
     */
    private List<AdStrategyBean> cachedStrategies;
    @NonNull
    private List<AdStrategyBean> activeStrategies = new ArrayList<>();
    /**
     * Handle to the in-flight refresh, disposed before a new one starts and in save().
     */
    private Disposable updateDisposable;

    AdStrategyConfig() {
        init();
    }

    private void init() {
        // Defaults to now, so with no stored time the same-day and interval checks pass and only a
        // missing cache forces a refresh.
        lastUpdateTime = PreferenceUtil.getLong("key_ad_last_update_time", System.currentTimeMillis());
        cachedStrategies = loadCachedStrategies();
        // On the stale path activeStrategies stays empty until the callback runs; the error
        // handler then falls back to the cached list.
        if (isStale()) {
            updateConfig(true);
        }else {
            useCachedStrategies();
        }

    }

    /**
     * Assigns the same list object, so exposure counters changed through activeStrategies also
     * change cachedStrategies; a null cache keeps the previous active list.
     */
    private void useCachedStrategies() {
        if (cachedStrategies != null) {
            activeStrategies = cachedStrategies;
        }
    }

    private List<AdStrategyBean> loadCachedStrategies() {
        String data = PreferenceUtil.getString("key_ad_strategy");
        Logger.d(TAG, "loadPreferenceConfig data : " + data);
        return JsonUtil.fromJson(data, new TypeToken<List<AdStrategyBean>>() {}.getType());
    }

    private boolean isStale() {
        long millis = System.currentTimeMillis();
        long interval = millis - lastUpdateTime;
        // Stale when nothing is cached, the last update was on another calendar day, or more than
        // updateInterval has passed.
        return cachedStrategies == null || !TimeUtil.isSameDay(millis, lastUpdateTime) || interval > updateInterval;
    }

    /**
     * force skips the time checks. isSameDay is computed before lastUpdateTime is overwritten and
     * captured by the callback, so it reflects the previous update.
     */
    private void updateConfig(boolean force) {
        long millis = System.currentTimeMillis();
        long interval = millis - lastUpdateTime;
        boolean isSameDay = TimeUtil.isSameDay(millis, lastUpdateTime);
        if (force
                || interval > updateInterval
                || !isSameDay) {
            // Updating the time before the request means repeated getStrategy calls during the
            // request don't start another one.
            lastUpdateTime = millis;
            if (updateDisposable != null) {
                updateDisposable.dispose();
            }
            // map runs the blocking service call on the io thread; a missing or unsuccessful
            // result throws so the error handler runs instead.
            updateDisposable = Observable.just(true).map(x -> {
                AdStrategyService service = ApiServiceFactory.getInstance().create(AdStrategyService.class);
                HttpResultBean<List<AdStrategyBean>> resultBean = service.getStrategy();
                if (resultBean != null && resultBean.isSuccess()) {
                    Logger.d(TAG, "updateConfig success()");
                    return resultBean.getValue();
                }
                throw new Exception("updateConfig fail");
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        if (data != null) {
                            // A new day replaces the list as sent by the server. On the same day,
                            // compareStrategy rewrites hasExposed in the new data for each book
                            // type, so progress made today carries over.
                            if (!isSameDay) {
                                cachedStrategies = data;
                            } else {
                                compareStrategy(cachedStrategies, data, AdStrategyBean.BookType.localBook);
                                compareStrategy(cachedStrategies, data, AdStrategyBean.BookType.onlineBook);
                                cachedStrategies = data;
                            }
                            useCachedStrategies();
                        }
                    }, throwable -> {
                        Logger.d(TAG, "updateConfig error", throwable);
                        useCachedStrategies();
                    });
        }
    }

    /**
     * Returns the first active entry whose bookType matches, or null. A refresh started here
     * completes later, so this call still sees the current list.
     */
    @Nullable
    AdStrategyBean getStrategy(AdStrategyBean.BookType bookType) {
        updateConfig(false);
        if (!activeStrategies.isEmpty()) {
            for (AdStrategyBean bean : activeStrategies) {
                if (bean.bookType.equals(bookType)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Disposing drops a pending result. An empty active list is not written, so the previously
     * stored JSON stays in place.
     */
    public void save() {
        if (updateDisposable != null) {
            updateDisposable.dispose();
        }
        PreferenceUtil.putLong("key_ad_last_update_time", lastUpdateTime);
        if (!activeStrategies.isEmpty()) {
            String data = JsonUtil.toJson(activeStrategies);
            PreferenceUtil.putString("key_ad_strategy", data);
        }
    }

    /**
     * Finds the cached strategy in progress for bookType (first with hasExposed below expose, else
     * the last) and edits hasExposed in the new list to match. Example: cached counts 5/5 and 2/10
     * give cacheIndex 1. With a same-type new entry at index 1, new[0] is marked full and new[1]
     * gets 2. With a different type, new[0] and new[1] are marked full, except that the last entry
     * of the new list is reset to 0. With a shorter new list, every new entry but the last is
     * marked full.
     */
    private void compareStrategy(List<AdStrategyBean> cache,
                                 @NonNull List<AdStrategyBean> newStrategies,
                                 @NonNull AdStrategyBean.BookType bookType) {
        if (cache == null || (cache != null && newStrategies == null)) {
            Logger.d(TAG, "compareStrategy return bookType : " + bookType);
            return;
        }
        //本地阶段配置边界
        AdStrategyBean cacheBean = null;
        // No break, so when several entries share a bookType the last one wins.
        if (!cache.isEmpty()) {
            for (AdStrategyBean bean : cache) {
                if (bean.bookType.equals(bookType)) {
                    cacheBean = bean;
                }
            }
        }
        int cacheIndex = -1;
        AdStrategyBean.Strategy cacheStrategy = null;
        if (cacheBean != null
                && cacheBean.strategyList != null
                && cacheBean.strategyList.size() > 0) {
            List<AdStrategyBean.Strategy> list = cacheBean.strategyList;
            // Same selection rule as AdStrategyHelper.findStage, so the index matches the stage
            // that was being served.
            for (int i = 0; i < list.size(); i++) {
                cacheStrategy = list.get(i);
                if (cacheStrategy.hasExposed < cacheStrategy.expose) {
                    cacheIndex = i;
                    break;
                } else {
                    if (i == list.size() - 1) {
                        cacheIndex = i;
                        break;
                    }
                }
            }
        }
        Logger.d(TAG, "compareStrategy local : " + cacheStrategy + " index : " + cacheIndex);
        // Nothing cached for this type, so the new entries keep the server's counters.
        if (cacheIndex == -1) {
            return;
        }

        //线上阶段配置
        AdStrategyBean newBean = null;
        if (!newStrategies.isEmpty()) {
            for (AdStrategyBean bean : newStrategies) {
                if (bean.bookType.equals(bookType)) {
                    newBean = bean;
                }
            }
        }
        AdStrategyBean.Strategy strategy = null;
        int index = -1;
        // Takes the new strategy at the same position only if the new list is long enough;
        // otherwise index stays -1.
        if (newBean != null
                && newBean.strategyList != null
                && newBean.strategyList.size() > cacheIndex) {
            strategy = newBean.strategyList.get(cacheIndex);
            index = cacheIndex;
        }
        Logger.d(TAG, "compareStrategy remote : " + strategy + " index : " + index);
        if (newBean == null || newBean.strategyList == null) {
            return;
        }
        //(1)count一样：
        //更新成下发的曝光上限
        if (index == cacheIndex
                && cacheBean.strategyList.size() <= newBean.strategyList.size()) {
            if (strategy.type.equals(cacheStrategy.type)) {
                // Earlier stages are marked exhausted so the new list resumes at the same stage
                // with the cached count.
                for (int i = 0; i < index; i++) {
                    AdStrategyBean.Strategy item = newBean.strategyList.get(i);
                    item.hasExposed = item.expose;
                }
                strategy.hasExposed = cacheStrategy.hasExposed;
                Logger.d(TAG, "same stage same type bookType : " + bookType + " index : " + index);
            } else {
                for (int i = 0; i <= index; i++) {
                    AdStrategyBean.Strategy item = newBean.strategyList.get(i);
                    // This only triggers when index is the new list's last entry; that entry
                    // starts from zero instead of being marked full.
                    if (i == (newBean.strategyList.size() - 1)) {
                        item.hasExposed = 0;
                    } else {
                        item.hasExposed = item.expose;
                    }
                }
                Logger.d(TAG, "same stage different type bookType: " + bookType + " index : " + index);
            }

        } else {
            //(2)count不一样
            for (int i = 0; i < newBean.strategyList.size() - 1; i++) {
                AdStrategyBean.Strategy item = newBean.strategyList.get(i);
                item.hasExposed = item.expose;
            }
            Logger.d(TAG, "different stage bookType : " + bookType + " index : " + index);
        }
    }
}
