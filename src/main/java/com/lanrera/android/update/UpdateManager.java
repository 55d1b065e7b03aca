package com.lanrera.android.update;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;

import java.util.Map;

/**
 * The program's updates: checks its update server, tells the version listener, and shows the
 * program's update dialog on one of the screens the config allows.
 */
public class UpdateManager {
    /** Where the update events go (the program's stats). */
    public interface EventReporter {
        void onEvent(String eventName, String pageName, Map<String, String> params);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();
    private IUpdate updater;
    private UpdateConfig config;
    private EventReporter reporter;
    private VersionListener versionListener;
    private Activity resumed;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app, int appId, UpdateConfig config, EventReporter reporter) {
        this.config = config;
        this.reporter = reporter;
        updater = new ZxUpdateImpl();
        updater.init(app, config);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { resumed = activity; }
            @Override public void onActivityPaused(Activity activity) { resumed = resumed == activity ? null : resumed; }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public void setVersionListener(VersionListener versionListener) {
        this.versionListener = versionListener;
    }

    /** False before init: no check was started. */
    public boolean checkUpdate(boolean manual) {
        if (updater == null) {
            return false;
        }
        updater.checkUpdate(manual);
        return true;
    }

    public void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean manual) {
        if (versionListener != null) {
            versionListener.onUpgradeResponse(upgradeInfo, manual);
        }
    }

    /** Shows the update dialog when a screen that may show it is in front; else it is offered later. */
    public void showUpdateDialog(ZxUpgradeInfo upgradeInfo, boolean manual, DialogInterface.OnDismissListener dismissListener) {
        Activity activity = resumed;
        if (activity == null || !(manual || config.showUpdateActivities.contains(activity.getClass()))) {
            dismissListener.onDismiss(null);
            return;
        }
        config.show(activity, updater, upgradeInfo, dismissListener);
        onEvent("show_update_dialog", null, null);
    }

    /** A recommended (not forced) version is downloaded in the background. */
    public void downloadRecommend(ZxUpgradeInfo upgradeInfo) {
        updater.download(null);
    }

    public void onDownloadCompleted(ZxUpgradeInfo upgradeInfo, String path, boolean fromDialog) {
        Logger.i("UpdateManager", "downloaded " + upgradeInfo.versionCode + " to " + path);
        onEvent("update_download_completed", null, null);
    }

    public void onUpgradeFailed(ZxUpgradeInfo upgradeInfo, boolean fromDialog) {
        Logger.w("UpdateManager", "upgrade failed: " + (upgradeInfo == null ? null : upgradeInfo.versionCode));
        onEvent("update_failed", null, null);
    }

    public void onEvent(String eventName, String pageName, Map<String, String> params) {
        if (reporter != null) {
            reporter.onEvent(eventName, pageName, params);
        }
    }
}
