// Stand-in for the Meizu usage-stats SDK (v3) EncryptLogger: the debug log file of the stats proxy, kept
// here as plain text lines in <dir>/stats.log.
package com.meizu.statsapp.v3.utils.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class EncryptLogger implements ILog {
    private final File mFile;

    public EncryptLogger(String dirPath) {
        mFile = new File(dirPath, "stats.log");
    }

    @Override
    public synchronized void print(LogLevel level, String tag, String record, long time) {
        try (PrintWriter out = new PrintWriter(new FileWriter(mFile, true))) {
            out.println(time + " " + level + "/" + tag + ": " + record);
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
