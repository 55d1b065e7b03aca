/*
 * Forwards each log level to the shared Logger under the fixed tag "updateapk", so callers pass
 * only the message.
 */
package com.meizu.statsapp.v3.updateapk.util;

import com.meizu.statsapp.v3.utils.log.Logger;

public class Loger {
    public static void v(String msg) {
        Logger.v("updateapk", msg);
    }

    public static void d(String msg) {
        Logger.d("updateapk", msg);
    }

    public static void i(String msg) {
        Logger.i("updateapk", msg);
    }

    public static void w(String msg) {
        Logger.w("updateapk", msg);
    }

    public static void e(String msg) {
        Logger.e("updateapk", msg);
    }
}
