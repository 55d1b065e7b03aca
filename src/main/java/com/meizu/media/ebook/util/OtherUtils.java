/*
 * Formats a byte count with binary units (1024 steps) and one decimal, using the largest unit the
 * size reaches.
 */
package com.meizu.media.ebook.util;

import java.util.Locale;

/**
 * File sizes as text.
 */
public class OtherUtils {
    public static String convertFileSize(long size) {
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
        } else if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        } else if (size >= 1024) {
            // 1536 gives "1.5K", and 1048575 gives "1024.0K" because it is just below 1024*1024.
            // Zero and negative sizes fall through to plain bytes.
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        return size + "B";
    }
}
