/*
 * Formats epoch-millisecond times and compares their calendar years and days in the device's
 * default time zone.
 */
package com.meizu.media.ebook.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates given as epoch milliseconds.
 */
public class DateUtils {
    public static String getDateString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Reads the current year before the same calendar is moved to millis.
     */
    public static boolean isCurrentYear(long millis) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) == year;
    }

    /** Calendar days from the day of {@code from} to the day of {@code to}. */
    public static int differentDays(long from, long to) {
        // Both ends are moved to noon of their day before the gap is divided by 24 h. For example,
        // 23:00 on the 1st to 01:00 on the 3rd gives 48 h, so 2. A from later than to gives a
        // negative count.
        return (int) ((startOfDay(to) - startOfDay(from)) / (24L * 60 * 60 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
