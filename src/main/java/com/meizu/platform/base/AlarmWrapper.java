/*
 * Runs Runnable callbacks after a delay using one-shot AlarmManager broadcasts. schedule stores a
 * Timer in mTimerMap under its toString key and sets an alarm whose PendingIntent carries that
 * key; the receiver removes the timer on delivery and runs its callback. The receiver is
 * registered when the first timer is added and unregistered whenever the map becomes empty, by
 * firing, cancel or cancelAll. Map access and registration changes all happen under a lock on
 * mTimerMap.
 */
package com.meizu.platform.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.platform.util.Logger;
import com.meizu.platform.util.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装alarm定时任务
 */
public class AlarmWrapper {
    private String mTag = "AlarmWrapper";
    private String mExtraEvent = "TimerEvent";
    private String mExtraScheme = "timer";

    private Context mContext;
    private AlarmManager mAlarmManager;
    // broadcast action used by the alarms
    private String mAction;
    private WorkReceiver mTimerReceiver;
    private HashMap<String, Timer> mTimerMap;

    class Timer {
        int mType;
        long mPeriod;
        long mSetTime;
        Runnable mCallback;

        Timer(int type, long period, Runnable callback) {
            mType = type;
            mPeriod = period;
            mCallback = callback;

            // The start time comes from the clock AlarmManager uses for the type, wall-clock for
            // RTC types and time since boot for ELAPSED types, so mSetTime + mPeriod is a valid
            // trigger time.
            if ((type == AlarmManager.RTC) || (type == AlarmManager.RTC_WAKEUP)) {
                mSetTime = System.currentTimeMillis();
            } else {
                mSetTime = SystemClock.elapsedRealtime();
            }
        }

        private String nameString() {
            String name = "Unknown";
            switch (mType) {
                case AlarmManager.RTC_WAKEUP:
                    name = "RTC_WAKEUP";
                    break;

                case AlarmManager.RTC:
                    name = "RTC";
                    break;

                case AlarmManager.ELAPSED_REALTIME_WAKEUP:
                    name = "ELAPSED_REALTIME_WAKEUP";
                    break;

                case AlarmManager.ELAPSED_REALTIME:
                    name = "ELAPSED_REALTIME";
                    break;

                default:
                    break;
            }

            return name;
        }

        public String toString() {
            return "Timer{"
                    + "mType=" + nameString()
                    + ", mPeriod=" + mPeriod
                    + ", mSetTime=" + mSetTime
                    + ", mAction=" + mAction
                    + "}";
        }
    }

    public AlarmWrapper(Context ctx, String action) {
        mContext = ctx;
        mAction = action;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The receiver reads mTimerMap only when an alarm arrives, after schedule has registered
        // it, so building it before mTimerMap is assigned below is fine.
        mTimerReceiver = new WorkReceiver() {
            @Override
            public void onHandleIntent(Context context, Intent intent) {
                Timer t;
                synchronized (mTimerMap) {
                    // A key no longer in the map, such as one already cancelled, yields null and
                    // no callback runs.
                    t = mTimerMap.remove(intent.getStringExtra(mExtraEvent));
                    if (mTimerMap.isEmpty()) {
                        Logger.i(mTag, "[onHandleIntent] timer map is empty unregister " + mAction);
                        unRegisterAlarmReceiver();
                    }
                }

                Logger.d(mTag, "[onReceive] " + t);
                // The callback runs after the lock is released, so a long callback does not hold
                // up schedule or cancel on other threads.
                if (t != null && t.mCallback != null) {
                    t.mCallback.run();
                }
            }
        };

        mTimerMap = new HashMap<String, Timer>();
    }

    private PendingIntent getPendingIntent(String timerKey) {
        // pendingIntent 相同比较规则: 相同的Action，相应的Scheme, 相应的Data, 相应的Type
        Intent it = new Intent(mAction);
        it.setData(Uri.parse(mExtraScheme + "://" + mAction + "/" + timerKey));
        it.putExtra(mExtraEvent, timerKey);

        // Request code 0 is shared, so distinctness rests on the data URI; FLAG_ONE_SHOT lets each
        // PendingIntent be used once.
        return PendingIntent.getBroadcast(mContext, 0, it, PendingIntent.FLAG_ONE_SHOT);
    }

    private void unRegisterAlarmReceiver() {
        try {
            mContext.unregisterReceiver(mTimerReceiver);
        } catch (Exception e) {
            Logger.e(mTag, "unregisterReceiver  error " + e.getMessage());
        }
    }

    /**
     * cancel alarm
     *
     * @param key, timer's key
     */
    public void cancel(String key) {
        if (!TextUtils.isEmpty(key)) {
            synchronized (mTimerMap) {
                // Only keys still in the map cancel an alarm; null, empty or unknown keys do
                // nothing.
                if (mTimerMap.remove(key) != null) {
                    mAlarmManager.cancel(getPendingIntent(key));

                    Logger.i(mTag, "[cancel] " + key);
                    if (mTimerMap.isEmpty()) {
                        Logger.i(mTag, "[cancel] timer map is empty unregister " + mAction);
                        unRegisterAlarmReceiver();
                    }
                }
            }
        }
    }

    /**
     * cancel All alarm
     */
    public void cancelAll() {
        synchronized (mTimerMap) {
            // An empty map skips the unregister, since the receiver is registered only while
            // timers exist.
            if (!mTimerMap.isEmpty()) {
                for (Map.Entry<String, Timer> entry : mTimerMap.entrySet()) {
                    mAlarmManager.cancel(getPendingIntent(entry.getKey()));
                }

                mTimerMap.clear();

                Logger.i(mTag, "[cancelAll] timer map is empty unregister " + mAction);
                unRegisterAlarmReceiver();
            }
        }
    }

    /**
     * @param period,   定时时长
     * @param callback, 定时到达时执行
     * @param wakeup,   是否唤醒cpu
     * @param elapsed,  是否使用逝去的时间
     * @return key, 唯一表示该Alarm的定时器
     */
    public String schedule(long period, Runnable callback, boolean wakeup, boolean elapsed) {
        // 根据wakeup和elapsed组合，四种枚举类型
        int type;
        if (elapsed) {
            // Wakeup is honoured only for periods over 1000 ms: elapsed and wakeup with period 500
            // give ELAPSED_REALTIME, with period 5000 ELAPSED_REALTIME_WAKEUP.
            if (wakeup && period > 1000) {
                type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
            } else {
                type = AlarmManager.ELAPSED_REALTIME;
            }
        } else {
            if (wakeup && period > 1000) {
                type = AlarmManager.RTC_WAKEUP;
            } else {
                type = AlarmManager.RTC;
            }
        }

        Timer t = new Timer(type, period, callback);
        String key = t.toString();
        synchronized (mTimerMap) {
            // Registration happens before the first put; the filter needs the timer scheme because
            // an IntentFilter without a data scheme does not match intents that carry a data URI.
            if (mTimerMap.isEmpty()) {
                Logger.i(mTag, "[schedule] timer map is empty register " + mAction);
                IntentFilter filter = new IntentFilter(mAction);
                filter.addDataScheme(mExtraScheme);
                mContext.registerReceiver(mTimerReceiver, filter);
            }

            mTimerMap.put(key, t);
            // The trigger is start time plus period, e.g. RTC with start 10000 and period 60000
            // fires at 70000; setExact is used when Utility.compatApi(19) holds, otherwise set.
            if (Utility.compatApi(19)) {
                mAlarmManager.setExact(type, t.mSetTime + t.mPeriod, getPendingIntent(key));
            } else {
                mAlarmManager.set(type, t.mSetTime + t.mPeriod, getPendingIntent(key));
            }
        }

        Logger.i(mTag, "[schedule] " + key);
        return key;
    }
}
