/*
 * Day arithmetic in the device's default time zone. startOfDay moves a time to local midnight of
 * its day, and the public methods compare or shift those midnights.
 */
package com.lanrera.android.utils;

import java.util.Calendar;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Midnight at the start of today. */
    public static long getToday() {
        return startOfDay(getCurrentTime()).getTimeInMillis();
    }

    /** Midnight at the start of the day after the given time. */
    public static long getNextDayTime(long millis) {
        Calendar calendar = startOfDay(millis);
        // Adding a calendar day rather than 24 hours keeps the result at midnight across a
        // daylight-saving change, when that day lasts 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long a, long b) {
        // Two times are the same day when their local midnights match, so 23:59 and 00:01 the next
        // morning are different days.
        return startOfDay(a).getTimeInMillis() == startOfDay(b).getTimeInMillis();
    }
}
