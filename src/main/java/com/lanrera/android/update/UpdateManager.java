package com.lanrera.android.update;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Map;

/**
 * Runs the program's update: checks through ZxUpdateImpl, hands the answer to the version
 * listener, shows the update dialog on one of the configured screens and installs a recommended
 * update once it is downloaded.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public interface EventReporter {
        void onEvent(String event, String page, Map<String, String> values);
    }

    private IUpdate updater;
    private UpdateConfig config;
    private EventReporter reporter;
    private VersionListener versionListener;
    private Activity resumed;
    private boolean updating;
    private boolean installWhenDownloaded;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app, int appId, UpdateConfig config, EventReporter reporter) {
        this.config = config;
        this.reporter = reporter;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { resumed = activity; }
            @Override public void onActivityPaused(Activity activity) {
                if (resumed == activity) {
                    resumed = null;
                }
            }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        IUpdate impl = new ZxUpdateImpl();
        impl.init(app, config);
        updater = impl;
    }

    public void setVersionListener(VersionListener listener) {
        versionListener = listener;
    }

    /** Starts a check; false when the updater is not set up (the answer then never comes). */
    public boolean checkUpdate(boolean manual) {
        if (updater == null) {
            return false;
        }
        updating = true;
        updater.checkUpdate(manual);
        return true;
    }

    /** While a check runs or the update dialog is open. */
    public boolean isUpdating() {
        return updating;
    }

    void onUpgradeResponse(ZxUpgradeInfo info, boolean manual) {
        updating = false;
        if (versionListener != null) {
            versionListener.onUpgradeResponse(info, manual);
        }
    }

    /** Shows the dialog on the resumed screen if it is one the config allows (any screen for a manual check). */
    public void showUpdateDialog(ZxUpgradeInfo info, boolean manual, final DialogInterface.OnDismissListener listener) {
        Activity activity = resumed;
        if (activity == null || (!manual && !config.showUpdateActivities.contains(activity.getClass()))) {
            if (listener != null) {
                listener.onDismiss(null);
            }
            return;
        }
        updating = true;
        config.show(activity, updater, info, dialog -> {
            updating = false;
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    public void downloadRecommend(ZxUpgradeInfo info) {
        installWhenDownloaded = true;
        updater.download(null);
    }

    public void cancelDownload() {
        installWhenDownloaded = false;
    }

    void onDownloadCompleted(ZxUpgradeInfo info, String path, boolean success) {
        if (success && installWhenDownloaded) {
            installWhenDownloaded = false;
            updater.install();
        }
    }

    /** The APK can't be installed (checksum or package differ): offer the update again. */
    void onUpgradeFailed(ZxUpgradeInfo info, boolean showDialog) {
        if (showDialog && info != null) {
            showUpdateDialog(info, true, null);
        }
    }

    public void onEvent(String event, String page, Map<String, String> values) {
        if (reporter != null) {
            reporter.onEvent(event, page, values);
        }
    }
}
