/*
 * Chainable settings for the update flow, where each setter stores one value and returns this. A
 * subclass supplies show, which builds the update dialog. UpdateManager reads the package-private
 * fields and calls show only while an allowed screen is resumed.
 */
package com.lanrera.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * How the program is updated: the dialog it shows (show) and the screens it may show it on.
 */
public abstract class UpdateConfig {
    /**
     * Activity classes on which an automatic check may show the dialog. UpdateManager matches the
     * resumed activity's exact class, so a subclass of a listed class does not match. A manual
     * check ignores this list.
     */
    final List<Class<? extends Activity>> showUpdateActivities = new ArrayList<>();
    String buglyAppId;
    String channel;
    boolean autoDownloadOnWifi;
    long checkPeriod;
    boolean debug;
    int smallIconId;

    /**
     * Must show the dialog and call dismissListener when it closes. UpdateManager clears its
     * updating flag in that callback, so a dialog that never reports dismissal leaves isUpdating
     * true.
     */
    public abstract Dialog show(Activity activity, IUpdate updater, ZxUpgradeInfo upgradeInfo,
                                DialogInterface.OnDismissListener dismissListener);

    public UpdateConfig setBuglyAppId(String appId) {
        buglyAppId = appId;
        return this;
    }

    public UpdateConfig setAutoDownloadOnWifi(boolean auto) {
        autoDownloadOnWifi = auto;
        return this;
    }

    public UpdateConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UpdateConfig setCheckPeriod(long period) {
        checkPeriod = period;
        return this;
    }

    public UpdateConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UpdateConfig setSmallIconId(int id) {
        smallIconId = id;
        return this;
    }

    public UpdateConfig addShowUpdateActivity(Class<? extends Activity> activity) {
        showUpdateActivities.add(activity);
        return this;
    }
}
