// Stand-in for the Meizu push-platform ThreadPool: runs tasks on a small pool of background threads.
package com.meizu.platform.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    public interface Task {
        void doInBackground();
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private ThreadPool() {
    }

    public static void execute(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
            }
        });
    }
}
