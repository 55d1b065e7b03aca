package cn.jpush.android.api;

/* Stand-in for the JPush SDK (not served): registers nothing and sends nothing. */
public class NotificationMessage {
    public String notificationTitle;
}
