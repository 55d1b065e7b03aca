/*
 * Forwards task updates from the web page to the exit manager. These are the score still
 * receivable today, passed on as the raw string, and a flag that the user gift has been received.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.util.Log;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.main.exit.ExitManager;

public class TaskHandler extends BaseUrlHandler {


    @HandlerMethod
    public void updateReceivedScore(@Parameter("todayCanReceivedScore") String todayCanReceivedScore) {
        Log.d("TaskHandler", "updateReceivedScore: " + todayCanReceivedScore);
        // The value stays a string; it is not parsed or checked before it is handed on.
        ExitManager.getInstance().updateReceivedScore(todayCanReceivedScore);
    }

    @HandlerMethod
    public void updateUserGiftReceiveStatus() {
        Log.d("TaskHandler", "updateUserGiftReceiveStatus: ");
        // The page can only set this flag to true; nothing here sets it back.
        ExitManager.getInstance().setGiftReceiveStatus(true);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.TaskHandler";
    }
}
