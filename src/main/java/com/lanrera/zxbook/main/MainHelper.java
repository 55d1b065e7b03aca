package com.lanrera.zxbook.main;

/**
 * Per main screen state shared with its tabs; released when the main screen goes away.
 */
public class MainHelper {
    private static MainHelper instance;

    public static synchronized MainHelper getInstance() {
        if (instance == null) {
            instance = new MainHelper();
        }
        return instance;
    }

    public void release() {
        synchronized (MainHelper.class) {
            instance = null;
        }
    }
}
