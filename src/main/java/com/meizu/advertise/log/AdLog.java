/*
 * Writes each message to logcat right away and, while file logging is enabled, also queues it for
 * one background worker that writes it through a file logger under the app's external storage
 * directory. The worker creates the file logger the first time it runs and keeps it in a static
 * field. If the log directory cannot be created, no later messages are queued.
 */
package com.meizu.advertise.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.meizu.advertise.api.AdManager;
import com.meizu.logger.FileLogger;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdLog {

    private static final String LOG_NAME = "AdLog-Host";

    /**
     * Starts true and is only ever cleared, by getFileLogger when the directory cannot be made.
     * After that no new tasks are queued, but tasks already in the queue still run.
     */
    private static boolean enabled = true;

    /**
     * Stays null while no context is available or the directory is unusable, so each run tries to
     * create it again.
     */
    private static FileLogger fileLogger;

    // 日志存储单线程线程池
    private static Executor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static class FileLogRunnable implements Runnable {

        private String level; // D/W/E
        private String msg;
        private Throwable t;

        FileLogRunnable(String level, String msg, Throwable t) {
            this.level = level;
            this.msg = msg;
            this.t = t;
        }

        @Override
        public void run() {
            FileLogger infoLogger = getFileLogger();
            if (infoLogger != null) {
                if ("D".equals(level)) {
                    infoLogger.d(LOG_NAME, msg);
                } else if ("W".equals(level)) {
                    infoLogger.w(LOG_NAME, msg);
                } else if ("E".equals(level)) {
                    if (t == null) {
                        infoLogger.e(LOG_NAME, msg);
                    } else {
                        infoLogger.e(LOG_NAME, msg, t);
                    }
                }
            }
        }
    }

    /**
     * In debug mode logcat gets this message at warn level instead of debug. The file copy is
     * written at level D either way, and the method always returns 0.
     */
    public static int d(String msg) {
        if (AdManager.isDebug()) {
            Log.w(LOG_NAME, msg);
        } else {
            Log.d(LOG_NAME, msg);
        }
        if (enabled) {
            enqueue("D", msg, null);
        }
        return 0;
    }

    public static int w(String msg) {
        Log.w(LOG_NAME, msg);
        if (enabled) {
            enqueue("W", msg, null);
        }
        return 0;
    }

    public static int e(String msg) {
        Log.e(LOG_NAME, msg);
        if (enabled) {
            enqueue("E", msg, null);
        }
        return 0;
    }

    /**
     * In debug mode logcat gets the full stack trace. Otherwise it gets msg, then ": ", then the
     * throwable's message, e.g. "load failed: timeout". The file task still receives the throwable
     * itself.
     */
    public static int e(String msg, Throwable t) {
        if (AdManager.isDebug()) {
            Log.e(LOG_NAME, msg, t);
        } else {
            Log.e(LOG_NAME, msg + ": " + t.getMessage());
        }
        if (enabled) {
            enqueue("E", msg, t);
        }
        return 0;
    }

    /**
     * The single worker thread takes tasks from an unbounded queue, so file writes run one at a
     * time in call order and callers never wait for disk.
     */
    private static void enqueue(String level, String msg, Throwable t) {
        FileLogRunnable runnable = new FileLogRunnable(level, msg, t);
        executor.execute(runnable);
    }

    private static FileLogger getFileLogger() {
        if (fileLogger == null) {
            Context context = AdManager.getContext();
            if (context == null) {
                return null;
            }
            String appPackage = context.getPackageName();
            // With package com.example.app the log file is <external
            // storage>/Android/data/com.example.app/MzAdLog/AdLog-Host.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + appPackage + "/MzAdLog/";
            File dir = new File(path);
            boolean IsDirAvaliable = true;
            if (!dir.exists()) {
                IsDirAvaliable = dir.mkdirs();
            }
            if (!IsDirAvaliable) {
                // 返回值不存在, 表示目录创建失败, 接下来过程中就不需要输出到log文件
                enabled = false;
                return null;
            }
            File logFile = new File(dir, LOG_NAME);
            fileLogger = new FileLogger(logFile, appPackage);
        }
        return fileLogger;
    }

}
