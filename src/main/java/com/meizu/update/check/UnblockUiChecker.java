/*
 * Runs a BaseChecker check on a new thread without touching the UI, and passes the result to
 * endSuccess, or to endError when invoke returns null.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

/**
 * 在后台线程中进行的更新检测类。
 */
public class UnblockUiChecker {
    private BaseChecker checker;

    public UnblockUiChecker(Context context, CheckListener l, long alarmMills) {
        checker = new BaseChecker(context, l, alarmMills);
    }

    public void startCheck() {
        // Defaults the user flag to false, the same value that BlockUiChecker passes to invoke.
        startCheck(false);
    }

    public void startCheck(final boolean user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo updateInfo = checker.invoke(user);
                if (updateInfo != null) {
                    checker.endSuccess(updateInfo);
                } else {
                    checker.endError();
                }
            }
        }).start();
    }

}
