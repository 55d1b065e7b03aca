package com.lanrera.android.weblogger;

import android.util.Log;

/* Stand-in for the maker's remote log library (its log server is not here): the push commands that
   open a log socket or upload the log files are logged and nothing is sent. */
public class WebLogHandler {
    private static final WebLogHandler INSTANCE = new WebLogHandler();

    public static WebLogHandler getInstance() {
        return INSTANCE;
    }

    public void openLogSocket() {
        Log.i("WebLogHandler", "no log server: socket not opened");
    }

    public void closeLogSocket() {
    }

    public void uploadLog(String logPath) {
        Log.i("WebLogHandler", "no log server: " + logPath + " not uploaded");
    }

    public void openLogSocketAndUploadLogFile(String logPath) {
        openLogSocket();
        uploadLog(logPath);
    }
}
