package com.igexin.sdk.message;

/* Stand-in for the Getui push SDK (not served): registers nothing and sends nothing. */
public class GTNotificationMessage {
    private String title;

    public String getTitle() {
        return title;
    }
}
