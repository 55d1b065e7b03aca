// Stand-in for the Meizu file logger: appends timestamped lines to a log file.
package com.meizu.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    private final File mFile;
    private final String mPackage;

    public FileLogger(File file, String appPackage) {
        mFile = file;
        mPackage = appPackage;
    }

    public void d(String tag, String msg) {
        write("D", tag, msg, null);
    }

    public void w(String tag, String msg) {
        write("W", tag, msg, null);
    }

    public void e(String tag, String msg) {
        write("E", tag, msg, null);
    }

    public void e(String tag, String msg, Throwable t) {
        write("E", tag, msg, t);
    }

    private synchronized void write(String level, String tag, String msg, Throwable t) {
        try (PrintWriter out = new PrintWriter(new FileWriter(mFile, true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            out.println(time + " " + mPackage + " " + level + "/" + tag + ": " + msg);
            if (t != null) t.printStackTrace(out);
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
