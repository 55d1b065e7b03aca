// Stand-in for the MuPDF engine (native, not available): a PDF document. Without the native library no
// document opens: the constructor throws, as MuPDF does for a file it can't read.
package com.artifex.mupdfdemo;

import android.content.Context;

public class MuPDFCore {
    public MuPDFCore(Context context, String path) throws Exception {
        throw new Exception("cannot open document: " + path + " (the PDF engine is not available)");
    }

    public int countPages() {
        return 0;
    }

    public boolean needsPassword() {
        return false;
    }

    public boolean authenticatePassword(String password) {
        return false;
    }

    public byte[] html(int page) {
        return new byte[0];
    }

    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    public MuPDFAlert waitForAlert() {
        return null;
    }

    public void replyToAlert(MuPDFAlert alert) {
    }

    public void onDestroy() {
    }
}
