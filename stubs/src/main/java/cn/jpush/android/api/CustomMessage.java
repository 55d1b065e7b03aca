package cn.jpush.android.api;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public class CustomMessage {
    public String message;
}
