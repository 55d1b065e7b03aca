/*
 * Enforces a one-minute cooldown between reward videos by storing an expiry time in preferences;
 * both writing and checking do anything only when USE_CHANNEL_ADBU is on.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import com.lanrera.android.utils.TimeUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.Locale;

/**
 * 激励视频时间管理
 * 获得奖励后一分钟内不能再次观看
 */
public class RewardVideoTimeManager {
    private static RewardVideoTimeManager instance = new RewardVideoTimeManager();

    private RewardVideoTimeManager() {

    }

    public static RewardVideoTimeManager getInstance() {
        return instance;
    }

    public void recordRewardTime() {
        if (BuildFlags.USE_CHANNEL_ADBU) {
            // Stores the end of the cooldown, now plus 60000 ms, rather than the time the reward
            // was earned.
            PreferenceUtil.putLong("vivo_reward_video_time", TimeUtil.getCurrentTime() + 60 * 1000L);
        }
    }

    public long getRewardTime() {
        return PreferenceUtil.getLong("vivo_reward_video_time");
    }

    public boolean isCoolingDown(boolean showToast) {
        return checkCoolingDown(showToast, true);
    }

    public boolean checkCoolingDown(boolean showToast, boolean autoToast) {
        if (BuildFlags.USE_CHANNEL_ADBU) {
            // Example: an expiry 42500 ms ahead gives 42500 / 1000 = 42 seconds in the toast.
            // showToast chooses between that countdown text and a generic one, while autoToast
            // false keeps the check silent.
            long timeLeft = getRewardTime() - TimeUtil.getCurrentTime();
            if (timeLeft > 0) {
                if (autoToast) {
                    String tip = showToast ? String.format(Locale.CHINA, "您刚刚看过视频啦，请%ds后再来吧", timeLeft / 1000) : "您刚刚看过啦，请稍后重试";
                    ToastUtil.showShort(tip);
                }
                return true;
            }
        }
        return false;
    }
}
