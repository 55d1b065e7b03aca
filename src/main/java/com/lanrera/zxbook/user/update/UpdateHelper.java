/*
 * Singleton that configures the shared UpdateManager at startup and turns its version-check
 * responses into toasts, the UpdateDialog, and an updating flag for one listener. init does
 * nothing when either build flag disables updates. Otherwise it builds on an io thread an
 * UpdateConfig whose dialog factory creates UpdateDialog, sets the version listener, and then
 * initializes UpdateManager. A null response counts as a network error, an empty one as the latest
 * version, and anything else shows the dialog, with the flag true until the dialog is dismissed.
 */
package com.lanrera.zxbook.user.update;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.IUpdate;
import com.lanrera.android.update.UpdateConfig;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.update.VersionListener;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserInfoActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;

public class UpdateHelper {
    /**
     * Used only as the log tag.
     */
    private static String tag = "b";
    private static final UpdateHelper INSTANCE = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    private UpdateHelper() {
    }

    public interface UpdateStateListener {
        void onUpdatingChanged(boolean updating);
    }

    /**
     * There is a single listener, which setCallback replaces; it may be null, and every use checks
     * for that.
     */
    UpdateStateListener callback;

    public void init(Application application) {
        if (BuildFlags.disableUpdate || BuildFlags.disableUpgradeCheck){
            return;
        }
        // The work runs on an io thread and nothing observes it, so init returns before the
        // configuration is done.
        Single.just(application).doOnSuccess(new Consumer<Application>() {
            @Override
            public void accept(Application application) throws Exception {

                UpdateConfig config = new UpdateConfig() {
                    @Override
                    public Dialog show(Activity activity, IUpdate updater, ZxUpgradeInfo upgradeInfo, DialogInterface.OnDismissListener dismissListener) {
                        UpdateDialog dialog = new UpdateDialog(activity, updater, upgradeInfo);
                        dialog.showWithDismissListener(dismissListener);
                        return dialog;
                    }
                };
                config.setBuglyAppId("YOUR_BUGLY_APP_ID").setAutoDownloadOnWifi(false).setChannel(ChannelUtil.getAppChannel(application))
                        .setCheckPeriod(0).setDebug(false).setSmallIconId(R.drawable.push_small).addShowUpdateActivity(UserInfoActivity.class).addShowUpdateActivity(MainActivity.class);
                registerVersionListener();
                // When the UPDATE_GRAY config is true, app id 1 is used; otherwise app id 2.
                int appId = Config.UPDATE_GRAY.getBooleanValue() ? 1 : 2;
                UpdateManager.getInstance().init(application, appId, config, StatTracker2::reportEvent);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private void registerVersionListener() {
        UpdateManager.getInstance().setVersionListener(new VersionListener() {
            @Override
            public void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean manual) {
                Logger.i(tag, "onUpgradeResponse: ");
                // Any toast already showing is cancelled first, so the result toast is not queued
                // behind an older one.
                ToastUtil.cancelToast();
                if (upgradeInfo == null) {
                    onNetworkError(manual);
                } else if (upgradeInfo.isEmpty()) {
                    //没有更新，返回默认的ZxUpgradeInfo。
                    onLatestVersion(manual);
                } else {
                    showUpdate(upgradeInfo, manual);
                }
            }
        });
    }

    /**
     * Passes the toast choice to UpdateManager and returns its result unchanged.
     */
    public boolean checkUpdate(boolean useToast) {
        return UpdateManager.getInstance().checkUpdate(useToast);
    }

    /**
     * The toast appears only for manual checks, but the listener is always told that updating has
     * ended.
     */
    private void onLatestVersion(boolean manual) {
        if (manual) {
            ToastUtil.showShort(R.string.zx_toast_current_version_is_the_latest);
        }
        if (callback != null) {
            callback.onUpdatingChanged(false);
        }
    }

    /**
     * Like onLatestVersion, a network error always clears the updating flag, and it shows a toast
     * only when asked.
     */
    private void onNetworkError(boolean showToast) {
        if (showToast) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
        }
        if (callback != null) {
            callback.onUpdatingChanged(false);
        }
    }

    /**
     * The listener sees updating as true from here until the dialog's dismiss callback sets it
     * back to false.
     */
    private void showUpdate(@NonNull ZxUpgradeInfo upgradeInfo, boolean manual) {
        if (callback != null) {
            callback.onUpdatingChanged(true);
        }

        UpdateManager.getInstance().showUpdateDialog(upgradeInfo, manual, dialog -> {
            if (callback != null) {
                callback.onUpdatingChanged(false);
            }
        });
    }

    public void setCallback(UpdateStateListener callback) {
        this.callback = callback;
    }


}
