package com.lanrera.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * How the program wants updates: its update dialog, and the screens on which it may show.
 */
public abstract class UpdateConfig {
    String buglyAppId;
    boolean autoDownloadOnWifi;
    String channel;
    long checkPeriod;
    boolean debug;
    int smallIconId;
    final List<Class<? extends Activity>> showUpdateActivities = new ArrayList<>();

    public abstract Dialog show(Activity activity, IUpdate updater, ZxUpgradeInfo upgradeInfo, DialogInterface.OnDismissListener dismissListener);

    public UpdateConfig setBuglyAppId(String buglyAppId) {
        this.buglyAppId = buglyAppId;
        return this;
    }

    public UpdateConfig setAutoDownloadOnWifi(boolean autoDownloadOnWifi) {
        this.autoDownloadOnWifi = autoDownloadOnWifi;
        return this;
    }

    public UpdateConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UpdateConfig setCheckPeriod(long checkPeriod) {
        this.checkPeriod = checkPeriod;
        return this;
    }

    public UpdateConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UpdateConfig setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
        return this;
    }

    public UpdateConfig addShowUpdateActivity(Class<? extends Activity> activity) {
        showUpdateActivities.add(activity);
        return this;
    }
}
