package com.meizu.update.display;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.cache.UpdateInfoCache;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;

/**
 * Confirmation asking whether to skip this update version.
 */
public class SkipDisplayManager extends DisplayBase {
    private UpdateEndListener endListener;

    /**
     * system switches the dialog to a system alert.
     */
    public SkipDisplayManager(Context context, UpdateInfo updateInfo, UpdateEndListener updateEndListener, boolean system) {
        super(context, updateInfo);
        this.enableSystemAlert(system);
        this.endListener = updateEndListener;
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        String description = mContext.getString(R.string.mzuc_skip_warn_tip);
        String okString = mContext.getString(R.string.mzuc_ok);
        String cancelString = mContext.getString(R.string.mzuc_cancel);
        return new DisplayInfo(null, null, description, okString, cancelString, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                // Only POSITIVE skips the version. Every choice, including a dismissal, then ends
                // the flow with code 1.
                switch (code) {
                    case POSITIVE:
                        skipVersion();
                        break;
                    case NEGATIVE:
                    case CANCELED:
                        // Do nothing
                        break;
                }
                notifyUpdateEnd();
            }
        });
    }

    /**
     * With null update info nothing is recorded, but the end listener is still notified. A skip
     * saves the version, clears the cached check result and asks the service to clear the
     * downloaded file cache.
     */
    private void skipVersion() {
        if (mUpdateInfo != null) {
            UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateAlert_Ignore, mUpdateInfo.mVersionName,
                    Utility.getAppVersionString(mContext, mContext.getPackageName()));
            UpdatePushManager.saveSkipVersion(mContext, mUpdateInfo.mVersionName);
            UpdateInfoCache.clearLastCheckUpdateInfoData(mContext);
            MzUpdateComponentService.requestClearUpdateFileCache(mContext);
        }
    }

    private void notifyUpdateEnd() {
        if (endListener != null) {
            endListener.onUpdateEnd(1, mUpdateInfo);
        }
    }
}
