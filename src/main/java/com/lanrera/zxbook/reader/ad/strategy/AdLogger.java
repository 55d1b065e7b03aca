/*
 * Sends strategy debug and error messages to the logger under one shared tag, prefixing errors
 * with "Error:".
 */
package com.lanrera.zxbook.reader.ad.strategy;

import com.lanrera.android.logger.Logger;

public class AdLogger {
    public static void debug(String msg) {
        Logger.d("ZxAdLogger-Strategy", msg);
    }

    public static void error(String msg) {
        Logger.e("ZxAdLogger-Strategy", "Error:" + msg);
    }
}
