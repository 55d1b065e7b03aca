package com.lanrera.android.update.bugly;

/**
 * Wrapper of the Bugly upgrade SDK, which is not here: updates come from the program's own update
 * server through UpdateManager, so no Bugly download ever runs and there is none to cancel.
 */
public final class BuglyWrapper {
    private BuglyWrapper() {
    }

    public static void cancelDownload() {
    }
}
