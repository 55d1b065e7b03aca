// Stand-in for the Meizu push SDK's PushNotificationBuilder: the status-bar icon of push notifications.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int mStatusbarIcon;

    public void setmStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }
}
