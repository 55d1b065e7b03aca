package com.lanrera.zxbook.utils;

import android.text.TextUtils;

/**
 * Text helpers of the list rows: a book name as shown, an empty check.
 */
public class StringUtils {

    /** The name as a row shows it: no surrounding blanks, "" for none. */
    public static String format(String name) {
        return name == null ? "" : name.trim();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
