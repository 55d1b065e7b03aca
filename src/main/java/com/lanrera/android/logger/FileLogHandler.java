/*
 * Writes each log call as one line in a per-day file inside the directory given to setLogDir. The
 * file name is the current date in the pattern yyyyMMdd plus .log. Nothing is written until that
 * directory is set.
 */
package com.lanrera.android.logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to one file per day under the log directory.
 */
public class FileLogHandler implements LogHandler {
    private final Context context;
    private File logDir;

    public FileLogHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLogDir(File logDir) {
        this.logDir = logDir;
    }

    public File getLogDir() {
        return logDir;
    }

    /**
     * Synchronized so that lines from threads sharing this handler don't interleave in the file.
     */
    @Override
    public synchronized void onLog(int priority, String tag, String msg, Throwable tr) {
        // With no directory set, or one that neither exists nor can be created, the line is
        // dropped silently.
        if (logDir == null || (!logDir.exists() && !logDir.mkdirs())) {
            return;
        }
        // One Date serves both the file name and the line's time, so each line lands in the file
        // of the day its own time shows.
        Date now = new Date();
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        // The file is opened in append mode, and the writer is reopened and closed for each line.
        // Write failures are swallowed, so logging never throws at the caller.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + priority + "/" + tag + ": " + msg + "\n");
            if (tr != null) {
                writer.write(Log.getStackTraceString(tr) + "\n");
            }
        } catch (IOException ignored) {
        }
    }
}
