/*
 * Signals a failed HTTP load, with or without the server's response code.
 */
package com.meizu.statsapp.v3.updateapk.util;

public class HttpLoadException extends Exception {
    private int responseCode;
    private boolean responseCodeSet = false;

    public HttpLoadException(int responseCode, String detailMessage) {
        super(detailMessage);
        this.responseCode = responseCode;
        this.responseCodeSet = true;
    }

    public HttpLoadException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Returns 0 when built without a code; check hasHttpResponseCode first to tell that apart from
     * a real code.
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    public boolean hasHttpResponseCode() {
        return this.responseCodeSet;
    }
}
