/*
 * Holds the ad reward state: a nullable deadline on the TimeUtils.now() millisecond clock, treated
 * as expired and as end time 0 when absent, plus the receive count and the time of the last local
 * save.
 */
package com.lanrera.zxbook.user.award;

import android.support.annotation.Nullable;

import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.utils.TimeUtils;

/**
 * 广告奖励到期日和可领取标示
 */
@ServiceBean
public class AdAwardBean {


    public boolean canReceive;

    public int canReceiveTimes;

    @Nullable
    public Long deadline;

    public long saveTime;

    public boolean hasExpired(){
        return deadline == null || deadline < TimeUtils.now();
    }

    public long getEndTime() {
        return deadline == null ? 0 : deadline;
    }

    public boolean isSaveToday(){
        return TimeUtil.isSameDay(saveTime, TimeUtils.now());
    }
}
