/*
 * Keeps one process-wide map from ad position to rule, filled by a background request on the
 * RxJava io scheduler. The constructor and every getAdConfig call made before a successful load
 * try to start that request. The loaded and loading flags, changed only under the instance lock,
 * keep at most one request in flight and stop refetching after a success unless the fetch is
 * forced.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The ad rules by position, fetched from the server in the background and held in memory. A
 * position without a rule shows no ad.
 */
public final class AdRuleConfigManager {
    private static final AdRuleConfigManager INSTANCE = new AdRuleConfigManager();
    /**
     * Entries exist only for rules whose position code was non-null; a missing key means no ad for
     * that position.
     */
    private final Map<PositionCode, AdRuleConfig> rules = new EnumMap<>(PositionCode.class);
    private boolean loaded;
    private boolean loading;

    public static AdRuleConfigManager getInstance() {
        return INSTANCE;
    }

    private AdRuleConfigManager() {
        updateConfig(false);
    }

    /**
     * Answers at once from the current map, and any fetch it starts finishes later, so the first
     * calls can return null before the rules arrive.
     */
    public synchronized AdRuleConfig getAdConfig(PositionCode positionCode) {
        if (!loaded) {
            updateConfig(false);
        }
        return positionCode == null ? null : rules.get(positionCode);
    }

    /**
     * Fetches the rules unless they are held already (or force).
     */
    public void updateConfig(boolean force) {
        synchronized (this) {
            // Returns early while a request runs, when rules are held and not forced, or when the
            // network factory is not initialised; in that last case loaded stays false, so a later
            // getAdConfig tries again.
            if (loading || loaded && !force || !ApiServiceFactory.getInstance().hasInit()) {
                return;
            }
            loading = true;
        }
        Observable.fromCallable(() -> ApiServiceFactory.getInstance().create(AdRuleService.class).getAdRules())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onRules, e -> {
                    Logger.e("ZxAdLogger", "ad rules failed", e);
                    // Resetting loading under the lock is what lets the next getAdConfig or
                    // updateConfig call retry after a failed request.
                    synchronized (this) {
                        loading = false;
                    }
                });
    }

    private synchronized void onRules(HttpResultBean<List<AdRuleConfig>> result) {
        loading = false;
        // A failed or empty reply keeps the previous rules and leaves loaded unchanged.
        if (!result.isSuccess() || result.getValue() == null) {
            Logger.e("ZxAdLogger", "ad rules: " + result.getMessage());
            return;
        }
        // A successful reply replaces every rule, so a position dropped by the server loses its
        // ad.
        rules.clear();
        for (AdRuleConfig rule : result.getValue()) {
            if (rule.positionCode != null) {
                rules.put(rule.positionCode, rule);
            }
        }
        loaded = true;
    }

    public synchronized void clearConfig() {
        rules.clear();
        loaded = false;
    }

    /**
     * "1" when the reader's in-page ads have a rule, else "0" (reported with reading stats).
     */
    public synchronized String getInfoFlowAdState() {
        AdRuleConfig rule = rules.get(PositionCode.interstitial);
        return rule != null && !rule.adFree && rule.getAdGroup() != null ? "1" : "0";
    }
}
