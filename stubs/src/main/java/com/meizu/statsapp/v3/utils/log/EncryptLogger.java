// Stand-in for the debug log file of the Meizu usage-stats SDK v3: appends each record as a line to
// stats.log in the given folder (not encrypted).
package com.meizu.statsapp.v3.utils.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class EncryptLogger implements ILog {
    private final File file;

    public EncryptLogger(String folder) {
        file = new File(folder, "stats.log");
    }

    @Override
    public synchronized void print(LogLevel level, String tag, String record, long time) {
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(time + " " + level + "/" + tag + ": " + record + "\n");
        } catch (IOException e) {
            // the debug log is best effort
        }
    }
}
