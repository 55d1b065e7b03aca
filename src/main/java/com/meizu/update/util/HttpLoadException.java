/*
 * Exception for failed HTTP loads that may carry a status code. Only the two-argument constructor
 * sets the code; otherwise getResponseCode returns 0 and hasHttpResponseCode returns false.
 */
package com.meizu.update.util;

public class HttpLoadException extends Exception {

    private int responseCode;
    private boolean responseCodeSet = false;

    public HttpLoadException(int code, String detailMessage) {
        super(detailMessage);
        responseCode = code;
        responseCodeSet = true;
    }

    public HttpLoadException(String detailMessage) {
        super(detailMessage);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * if set true then responseCode is avaliable
     */
    public boolean hasHttpResponseCode() {
        return responseCodeSet;
    }
}
