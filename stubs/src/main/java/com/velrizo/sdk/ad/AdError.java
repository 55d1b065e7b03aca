package com.velrizo.sdk.ad;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
