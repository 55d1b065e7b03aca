/*
 * Writes JPush-related messages to the app logger at debug level under one fixed tag.
 */
package com.lanrera.zxbook.common.push;

import com.lanrera.android.logger.Logger;

class JgPushLogger {

    static void log(String msg) {
        Logger.d("JgPushLogger", msg);
    }
}
