package com.lanrera.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic in the device's time zone.
 */
public class TimeUtil {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The first millisecond of the day after the one containing time.
     */
    public static long getNextDayTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    public static boolean isSameDay(long a, long b) {
        return getNextDayTime(a) == getNextDayTime(b);
    }
}
