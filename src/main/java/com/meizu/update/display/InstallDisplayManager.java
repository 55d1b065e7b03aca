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
import com.meizu.update.install.InstallHelper;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;
import com.meizu.update.util.WidgetHelper;

/**
 * Install prompt shown once a download has finished. With an end listener it shows a wait dialog
 * and reports the install outcome. Without one it only requests the install.
 */
public class InstallDisplayManager extends DisplayBase {
    private Handler handler;
    private String apkPath;
    private ProgressDialog waitDialog;
    private UpdateEndListener endListener;

    /**
     * Callbacks may arrive on a binder thread, so the install result is posted to the main looper
     * before any dialog is touched. This object is only passed to the service when an end listener
     * exists, so the handler is always set when it runs.
     */
    private IMzUpdateResponse responseListener = new IMzUpdateResponse.Stub() {

        @Override
        public void onDownloadResult(int result, Bundle data) throws RemoteException {
            // download results are not handled here
        }

        @Override
        public void onInstallResult(final int result, Bundle data) throws RemoteException {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleInstallResult(result);
                }
            });
        }
    };

    /**
     * apkPath must be non-empty, or an IllegalArgumentException is thrown. The handler and wait
     * dialog are created only when endListener is non-null; otherwise both stay null.
     */
    public InstallDisplayManager(Context context, UpdateEndListener endListener, UpdateInfo updateInfo, String apkPath) {
        super(context, updateInfo);
        if (TextUtils.isEmpty(apkPath)) {
            throw new IllegalArgumentException("params cant be null!");
        }
        this.endListener = endListener;
        this.apkPath = apkPath;
        if (this.endListener != null) {
            handler = new Handler(context.getMainLooper());
            waitDialog = WidgetHelper.getWaitDialog(context);
            waitDialog.setMessage(context.getString(R.string.mzuc_installing));
            // The back key cannot close the wait dialog while the install runs. It is dismissed
            // only when a result arrives.
            waitDialog.setCancelable(false);
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // just do nothing
                }
            });
        }
    }

    /**
     * Result 1 ends as cancelled, 2 as failed, and 3 hands off to the system installer. Any other
     * code only dismisses the wait dialog and reports nothing.
     */
    private void handleInstallResult(int result) {
        dismissWaitDialog();
        switch (result) {
            case 1:
                notifyInstallCancelled();
                break;
            case 2:
                notifyInstallFailed();
                break;
            case 3:
                startSystemInstallAndPromptCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        // An empty custom title becomes null; no default title is built here.
        String title = TextUtils.isEmpty(getCustomTitle()) ? null : getCustomTitle();
        String appName = Utility.getApplicationName(mContext);
        String desc = TextUtils.isEmpty(getCustomDesc()) ? String.format(mContext.getString(R.string.mzuc_download_finish_s), appName,
                mUpdateInfo.mVersionName) : getCustomDesc();
        String positiveText = mContext.getString(R.string.mzuc_install_immediately);
        // A forced update (mNeedUpdate) gets no "install later" button.
        String negativeText = (mUpdateInfo.mNeedUpdate ? null : mContext.getString(R.string.mzuc_install_later));
        // Download_Done is logged on every call, not once per download.
        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Download_Done, mUpdateInfo.mVersionName);
        return new DisplayInfo(title, null, desc, positiveText, negativeText, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                switch (code) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Install_Yes, mUpdateInfo.mVersionName);
                        install();
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                        notifyInstallCancelled();
                        break;
                    case CANCELED:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                        notifyInstallCancelled();
                        break;
                }
            }
        });
    }

    /**
     * End code 1 means cancelled; 3 below means the install failed.
     */
    private void notifyInstallCancelled() {
        if (endListener != null) {
            endListener.onUpdateEnd(1, mUpdateInfo);
        }
    }

    private void notifyInstallFailed() {
        if (endListener != null) {
            endListener.onUpdateEnd(3, mUpdateInfo);
        }
    }

    /**
     * Without an end listener, the response is null, so no result comes back. The wait dialog is
     * also null then, so nothing is shown.
     */
    protected void install() {
        showWaitDialog();
        MzUpdateResponse response = null;
        if (endListener != null) {
            response = new MzUpdateResponse(responseListener);
        }
        MzUpdateComponentService.requestInstall(mContext, mUpdateInfo, apkPath, response);
    }

    private void postToMainThread(Runnable task) {
        handler.post(task);
    }

    private void showWaitDialog() {
        // Any exception from showing the dialog is swallowed, so the install request is still
        // sent.
        try {
            if (waitDialog != null) {
                waitDialog.show();
            }
        } catch (Exception e) {
            // don't care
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

    private void startSystemInstallAndPromptCancel() {
        // The tip is posted 1000 ms after the system installer is launched. Both clicking and
        // cancelling it end the flow with code 1.
        InstallHelper.startSystemInstallActivity(mContext, apkPath, mUpdateInfo);
        // show the cancel tip after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WidgetHelper.showMessageDialog(mContext, mContext.getString(R.string.mzuc_install_cancel_tip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyInstallCancelled();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyInstallCancelled();
                            }
                        });
            }
        }, 1000);
    }
}
