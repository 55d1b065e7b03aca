package com.lanrera.zxbook.utils;

import java.util.Locale;

/**
 * Word counts as the book pages show them (12345 → "1.2万"), and a batch price after its discount.
 */
public class WordCountFormatter {

    public static String format(long words) {
        if (words < 10000) {
            return String.valueOf(words);
        }
        return String.format(Locale.CHINA, "%.1f万", words / 10000f);
    }

    /** The price of total after a discount of rate percent of it (rate 80 → 80 % of total). */
    public static int applyDiscount(int total, int rate) {
        return total * rate / 100;
    }
}
