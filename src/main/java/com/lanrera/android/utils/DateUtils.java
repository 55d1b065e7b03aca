package com.lanrera.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Millisecond timestamps as text; the default pattern is yyyy-MM-dd HH:mm.
 */
public class DateUtils {
    public static final long HOUR_IN_MILLIS = 60 * 60 * 1000L;
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    public static String stampToDate(String stamp) {
        return stampToDate(stamp, "yyyy-MM-dd HH:mm");
    }

    public static String stampToDate(String stamp, String pattern) {
        return stampToDate(Long.parseLong(stamp), pattern);
    }

    public static String stampToDate(long stamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(stamp));
    }
}
