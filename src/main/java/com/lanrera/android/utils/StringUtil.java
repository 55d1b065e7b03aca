/*
 * Lenient number parsing with defaults, money and discount formatting, and conversion between
 * bytes and hex text.
 */
package com.lanrera.android.utils;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static int parseInt(String value, int def) {
        try {
            // Surrounding spaces are trimmed, and null or non-numeric text gives the default: " 42
            // " gives 42 and "4x" gives def.
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Coins to yuan: 100 coins are one yuan, e.g. 1250 gives "12.5". */
    public static String coin2money(long coins) {
        // Formats to two decimals, then the regex strips trailing zeros and a dangling point. 1250
        // gives "12.50" and then "12.5"; 1200 gives "12.00" and then "12".
        String money = String.format(Locale.US, "%.2f", coins / 100.0);
        return money.replaceAll("\\.?0+$", "");
    }

    /** A discount in percent as the Chinese "折" number: 85 gives "8.5", 50 gives "5". */
    public static String discountRate2Str(int rate) {
        // A multiple of ten prints as a whole number and anything else with one decimal, so 7
        // gives "0.7" and 100 gives "10".
        return rate % 10 == 0 ? String.valueOf(rate / 10) : String.format(Locale.US, "%.1f", rate / 10.0);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes positive, so (byte) -1 prints as "ff" instead
            // of a sign-extended value.
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] fromHex(String hex) {
        // Reads two hex digits per byte, so a trailing odd digit is ignored and a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
