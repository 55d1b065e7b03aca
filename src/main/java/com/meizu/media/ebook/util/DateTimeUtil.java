/*
 * Formats a server time given in epoch seconds as a yyyy-MM-dd date in the device's time zone; the
 * seconds are multiplied by 1000 to build the Date.
 */
package com.meizu.media.ebook.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times (epoch seconds) as text.
 */
public class DateTimeUtil {
    public static String formatDatetime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
