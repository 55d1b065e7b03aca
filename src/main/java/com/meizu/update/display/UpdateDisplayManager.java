package com.meizu.update.display;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;
import com.meizu.update.util.WidgetHelper;

/**
 * Update-found prompt. On Wi-Fi it downloads directly, otherwise it hands off to
 * WifiDisplayManager. A successful download chains into InstallDisplayManager with the downloaded
 * path.
 */
public class UpdateDisplayManager extends DisplayBase {
    private UpdateEndListener endListener;
    private Handler handler;
    private ProgressDialog waitDialog;
    private boolean manualCheck;
    private boolean allowSkip;
    /**
     * Set on the main thread when the wait dialog is cancelled. Once set, every later download
     * result ends as cancelled.
     */
    private boolean cancelled;

    /**
     * Download callbacks may arrive off the main thread and are posted to the handler. This object
     * is only registered when an end listener exists, so the handler is set.
     */
    private IMzUpdateResponse downloadResponse = new IMzUpdateResponse.Stub() {
        @Override
        public void onInstallResult(int result, Bundle data) throws RemoteException {
            // do nothing
        }

        @Override
        public void onDownloadResult(final int resultCode, final Bundle data) throws RemoteException {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleDownloadResult(resultCode, data);
                }
            });
        }
    };

    public UpdateDisplayManager(Context context, UpdateEndListener endListener, UpdateInfo updateInfo, boolean system, boolean allowSkip) {
        super(context, updateInfo);
        this.enableSystemAlert(system);
        this.endListener = endListener;
        this.allowSkip = allowSkip;

        // The handler and wait dialog exist only when an end listener is given; otherwise both
        // stay null.
        if (this.endListener != null) {
            handler = new Handler(context.getMainLooper());
            waitDialog = WidgetHelper.getWaitDialog(context);
            waitDialog.setMessage(context.getString(R.string.mzuc_downloading));
            // Unlike the install dialog, this one stays cancelable. Cancelling marks the flow
            // cancelled and asks the service to stop the download.
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Download_Del, mUpdateInfo.mVersionName);
                    cancelDownload();
                }
            });
        }
    }

    private void handleDownloadResult(int resultCode, Bundle bundle) {
        dismissWaitDialog();
        // After a user cancel, even a successful result (0) ends as cancelled instead of
        // installing.
        if (cancelled) {
            endCancel();
        } else {
            switch (resultCode) {
                case 0: {
                    // The path is passed to InstallDisplayManager, which throws
                    // IllegalArgumentException if it is empty.
                    String fromPath = bundle.getString("apk_path");
                    InstallDisplayManager installManager = new InstallDisplayManager(mContext, endListener, mUpdateInfo, fromPath);
                    // The same end listener is reused, so the install outcome ends this flow.
                    installManager.install();
                    break;
                }
                // Result 1 ends as cancelled (code 1) and 2 as download failed (code 2). Other
                // codes only dismiss the wait dialog.
                case 1:
                    endCancel();
                    break;
                case 2:
                    notifyDownloadFailed();
                    break;
                default:
                    break;
            }
        }
    }

    public void setManualCheck(boolean manual) {
        manualCheck = manual;
    }

    public boolean isManualCheck() {
        return manualCheck;
    }

    protected void endCancel() {
        if (endListener != null) {
            endListener.onUpdateEnd(1, mUpdateInfo);
        }
    }

    private void notifyDownloadFailed() {
        if (endListener != null) {
            endListener.onUpdateEnd(2, mUpdateInfo);
        }
    }

    /**
     * The response is built only with an end listener; without one no download result comes back.
     */
    protected void download() {
        MzUpdateResponse response = null;
        if (endListener != null) {
            response = new MzUpdateResponse(downloadResponse);
        }
        showWaitDialog();
        MzUpdateComponentService.requestDownload(mContext, mUpdateInfo, response);
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        String title = TextUtils.isEmpty(getCustomTitle()) ? String.format(mContext.getString(R.string.mzuc_found_update_s), mUpdateInfo.mVersionName) : getCustomTitle();
        String desc = TextUtils.isEmpty(getCustomDesc()) ? mUpdateInfo.mVersionDesc : getCustomDesc();
        String positiveText = mContext.getResources().getString(R.string.mzuc_update_immediately);
        // "Later" is hidden for a forced update, or for an automatic check that does not allow
        // skipping. For example, manualCheck=false with allowSkip=false hides it, while
        // manualCheck=true with mNeedUpdate=false shows it.
        String negativeText = ((mUpdateInfo.mNeedUpdate || (!manualCheck && !allowSkip)) ? null : mContext.getResources().getString(R.string.mzuc_update_later));
        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert, mUpdateInfo.mVersionName,
                Utility.getAppVersionString(mContext, mContext.getPackageName()), manualCheck);
        return new DisplayInfo(title, null, desc, positiveText, negativeText, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                switch (code) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateAlert_Yes, mUpdateInfo.mVersionName,
                                Utility.getAppVersionString(mContext, mContext.getPackageName()), manualCheck);
                        if (Utility.isWifiActive(mContext)) {
                            download();
                        } else {
                            // The system-alert, skip and manual-check settings are carried over to
                            // the Wi-Fi prompt.
                            WifiDisplayManager manager = new WifiDisplayManager(mContext, endListener, mUpdateInfo, mSystemAlert, allowSkip);
                            manager.setManualCheck(manualCheck);
                            manager.display();
                        }
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateAlert_No, mUpdateInfo.mVersionName,
                                Utility.getAppVersionString(mContext, mContext.getPackageName()), manualCheck);
                        // Only an automatic check may record the version as skipped; a manual
                        // "later" just ends the flow.
                        if (!manualCheck) {
                            UpdatePushManager.skipCustomVersionIfNeeded(mContext, mUpdateInfo.mVersionName);
                        }
                        endCancel();
                        break;
                    // A dismissal is logged like "No" but never skips the version.
                    case CANCELED:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateAlert_No, mUpdateInfo.mVersionName,
                                Utility.getAppVersionString(mContext, mContext.getPackageName()), manualCheck);
                        endCancel();
                        break;
                }
            }
        });
    }

    private void postToMainThread(Runnable task) {
        handler.post(task);
    }

    private void cancelDownload() {
        MzUpdateComponentService.requestCancelDownload(mContext);
    }

    private void showWaitDialog() {
        if (waitDialog != null) {
            waitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (Exception e) {
            // don't care
        }
    }
}
