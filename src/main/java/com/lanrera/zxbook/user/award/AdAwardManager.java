/*
 * Keeps the reader's ad-earned free reading time in step across the server, a JSON copy in
 * preferences and UI listeners. Server calls are meant for a worker thread, and a successful reply
 * overwrites the local copy. applyGain instead extends the locally stored deadline, saves it and
 * notifies listeners on the UI thread. Failures are logged and returned as 0 or null rather than
 * thrown. The two ad entry points only start RewardVideoActivity with different scene keys.
 */
package com.lanrera.zxbook.user.award;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ThreadUtils;
import com.lanrera.zxbook.utils.TimeUtils;

import java.util.HashSet;
import java.util.Set;

public class AdAwardManager {
    private static final String TAG = "AdAwardManager";
    private static final String KEY_AWARD = "video_award";
    private static AdAwardManager instance = new AdAwardManager();
    private Set<AdAwardListener> listeners = new HashSet<>();
    private final AdAwardApiService apiService = ApiServiceFactory.getInstance().create(AdAwardApiService.class);

    private AdAwardManager() {
    }

    public static AdAwardManager getInstance() {
        return instance;
    }

    /**
     * Asks the server to grant reading time, applies the grant locally and returns the seconds
     * granted. Any exception yields 0, including a null reply: applyGain skips it, and the read of
     * value.seconds then throws.
     */
    @WorkerThread
    public int receiveFreeReadTime() {
        try {
            AdAwardGainBean value = apiService.receiveReadFreeTime().getValue();
            applyGain(value);
            return value.seconds;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return 0;
    }

    /**
     * Null gains are ignored. Otherwise the stored bean, or a new one if none loads, takes the
     * server's receive count and a deadline extended by the granted seconds, and is then persisted
     * and broadcast.
     */
    public void applyGain(AdAwardGainBean gainBean) {
        if (gainBean == null) {
            return;
        }
        AdAwardBean awardBean = loadLocal();
        if (awardBean == null) {
            awardBean = new AdAwardBean();
        }
        // TODO: 用client的时间计算的deadline 或者 需要增加时间校验
        awardBean.canReceiveTimes = gainBean.canReceiveTimes;
        // Extends from the existing deadline while it is still ahead, else from now. E.g. deadline null,
        // now = T, seconds = 600 gives T + 600000 ms.
        final long deadline = awardBean.deadline == null ? TimeUtils.now() : Math.max(TimeUtils.now(), awardBean.deadline);
        awardBean.deadline = deadline + gainBean.seconds * 1000;
        saveLocal(awardBean);
        notifyListeners(awardBean);
    }

    public void showGainReadTimeAd(Context context, String source) {
        RewardVideoActivity.start(context, "gain_read_time", source, null);
    }

    /**
     * The book detail screen's name for showGainReadTimeAd.
     */
    public void startRewardVideo(Context context, String source) {
        showGainReadTimeAd(context, source);
    }

    @WorkerThread
    public AdAwardBean fetchAward() {
        return fetchAwardFromServer(false);
    }

    @WorkerThread
    public AdAwardBean queryAdAward() {
        return fetchAward();
    }

    /**
     * isLocal is passed to the server query unchanged. A successful reply replaces the stored
     * copy; on failure the stored copy is left alone and null is returned.
     */
    @WorkerThread
    public AdAwardBean fetchAwardFromServer(boolean isLocal) {
        try {
            AdAwardBean bean = apiService.getReadFreeTime(isLocal).getValue();
            saveLocal(bean);
            return bean;
        } catch (Exception e) {
            Logger.d(TAG, e);
        }
        return null;
    }

    private void saveLocal(AdAwardBean bean) {
        if (bean == null) {
            return;
        }
        try {
            // Stamped on every save so that AdAwardBean.isSaveToday can tell whether the stored
            // copy dates from today.
            bean.saveTime = TimeUtils.now();
            final String json = JsonUtil.toJson(bean);
            PreferenceUtil.putString(KEY_AWARD, json);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * applyGain treats a null result here as no stored award.
     */
    public AdAwardBean loadLocal() {
        return JsonUtil.fromJson(PreferenceUtil.getString(KEY_AWARD), AdAwardBean.class);
    }

    public void showCreditEarnAd(Context context, String source) {
        RewardVideoActivity.start(context, "reader_credit_earn", source, null);
    }

    public void addListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdAwardListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(AdAwardBean bean) {
        // Delivery is posted to the UI thread, so listeners run there even when applyGain is
        // called from a worker, and the set is read when the post runs.
        ThreadUtils.runOnUiThread(() -> {
            for (AdAwardListener listener : listeners) {
                listener.onAwardChanged(bean);
            }
        });
    }

}
