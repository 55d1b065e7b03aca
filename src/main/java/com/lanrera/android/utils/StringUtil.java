package com.lanrera.android.utils;

import java.math.BigDecimal;

/**
 * Number parsing with defaults, coin and discount texts, hex.
 */
public class StringUtil {
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 100 coins make one yuan: 1234 gives "12.34", 100 gives "1".
     */
    public static String coin2money(long coins) {
        return new BigDecimal(coins).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    /**
     * A rate in per cent as the Chinese discount figure: 85 gives "8.5", 80 gives "8".
     */
    public static String discountRate2Str(int rate) {
        return new BigDecimal(rate).movePointLeft(1).stripTrailingZeros().toPlainString();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
