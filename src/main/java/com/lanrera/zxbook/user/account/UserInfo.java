/*
 * Server bean of per-user flags (label, vip, new, subsidy, free, recharged), plus a local update
 * time and error flag. needUpdate reads the values set through setUpdateTime and setError to
 * decide when the flags should be fetched again.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.utils.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 用户信息
 */
@ServiceBean
public class UserInfo {
    public static final int USER_LABEL_DEFAULT = 0;
    public static final int USER_LABEL_LOW = 1;
    public static final int USER_LABEL_MIDDLE = 2;
    public static final int USER_LABEL_HIGH = 3;
    public static final int USER_LABEL_UNKNOWN = -1;
    /**
     * Starts at -1 (USER_LABEL_UNKNOWN) until set; 0 to 3 are the defined labels.
     */
    public int userLabel = USER_LABEL_UNKNOWN;
    public boolean vip = false;//vip用户
    public boolean newUser;//新用户
    public boolean subsidy = false;//补贴金用户
    public boolean freeUser;
    public boolean hadRecharge;//充值过

    public boolean error;//程序标志是不是更新失败，用来在更新失败时，缩短时间间隔
    public long updateTime;//程序标志的上次更新时间
    /**
     * 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    private static final long UPDATE_INTERVAL = 5 * 60 * 1000L;

    @Override
    public String toString() {
        return "UserInfo{" +
                "userLabel=" + userLabel +
                ", vip=" + vip +
                ", subsidy=" + subsidy +
                ", updateTime=" + updateTime +
                '}';
    }

    public boolean needUpdate() {
        // A value of 0 means no update time was ever recorded, so a fresh instance always asks for
        // an update.
        if (updateTime == 0) {
            return true;
        }
        //判断是不是第二天，如果是第二天就要更新
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(updateTime);
        // The year is compared too, because day of year alone repeats: day 32 of one year would
        // match day 32 of the next. The calendar uses the device's default time zone.
        int updateDay = calendar.get(Calendar.DAY_OF_YEAR);
        int updateYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(TimeUtils.getCurrentTime());
        // The calendar date (year and day of year) is compared. For example, an update on the 3rd at 23:59 is
        // stale at 00:00 on the 4th.
        if (updateDay != calendar.get(Calendar.DAY_OF_YEAR) || updateYear != calendar.get(Calendar.YEAR)) {
            return true;
        }
        //如果标志程序失败，就判断是不是到了指定的时间间隔，是的话就去更新
        if (error && TimeUtils.getCurrentTime() - updateTime > UPDATE_INTERVAL) {
            return true;
        }

        //当天更新成功，便不再更新
        return false;
    }

    public void setUpdateTime(long time) {
        this.updateTime = time;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
