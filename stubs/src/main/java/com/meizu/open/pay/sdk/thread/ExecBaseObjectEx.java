// Stand-in for the Meizu open pay SDK's ExecBaseObjectEx: runs work on one background thread.
package com.meizu.open.pay.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecBaseObjectEx {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void asyncExec(Runnable task) {
        EXECUTOR.execute(task);
    }
}
