/*
 * Carries an auth failure either as a message or as an Intent the caller must launch; when an
 * Intent is held, getMessage returns a fixed notice instead of any detail text.
 */
package com.meizu.account.oauth;

import android.content.Intent;

public class MzAuthException extends Exception {

    private Intent handleIntent;

    public MzAuthException(Intent intent) {
        handleIntent = intent;
    }

    public MzAuthException(String detailMessage) {
        super(detailMessage);
    }

    public MzAuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getMessage() {
        return handleIntent != null ? "Intent need to be handled." : super.getMessage();
    }

    public Intent getHandleIntent() {
        return handleIntent;
    }
}
