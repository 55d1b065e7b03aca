package com.lanrera.android.hybrid.data;

/**
 * An intent the page asks to send: its intent URI ({@code intent:...;end} or a plain URI), how to
 * send it (activity, activity_for_result, service, broadcast, local_broadcast) and the request code.
 */
public class IntentUriBean {
    public String intentUri;
    public String type;
    public int requestCode;
}
