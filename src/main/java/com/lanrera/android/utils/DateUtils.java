package com.lanrera.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** Formats a time in milliseconds with the pattern. */
    public static String stampToDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The same for a time given as text; "" when it is no number. */
    public static String stampToDate(String millis, String pattern) {
        try {
            return stampToDate(Long.parseLong(millis.trim()), pattern);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
