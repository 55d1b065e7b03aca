package com.meizu.update.display;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;

/**
 * Prompt to install an update already downloaded to apkPath. It has no end listener, so nothing is
 * notified when the prompt finishes.
 */
public class UdResultDisplayManager extends DisplayBase {
    private String apkPath;

    public UdResultDisplayManager(Context context, UpdateInfo updateInfo, String apkPath, boolean system) {
        super(context, updateInfo);
        this.apkPath = apkPath;
        this.enableSystemAlert(system);
    }

    @Override
    public DisplayInfo getDisplayInfo() {
        String title = TextUtils.isEmpty(getCustomTitle()) ? String.format(mContext.getString(R.string.mzuc_found_update_s), mUpdateInfo.mVersionName) : getCustomTitle();
        String desc = TextUtils.isEmpty(getCustomDesc()) ? mUpdateInfo.mVersionDesc : getCustomDesc();
        String positiveText = mContext.getString(R.string.mzuc_install_immediately);
        // A forced update (mNeedUpdate) gets no "install later" button.
        String negativeText = mUpdateInfo.mNeedUpdate ? null : mContext.getResources().getString(R.string.mzuc_install_later);
        // Logged as the silent-download alert on every call.
        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert_Silent, mUpdateInfo.mVersionName);
        return new DisplayInfo(title, null, desc, positiveText, negativeText, null, new DisplayInfo.SelectedListener() {
            @Override
            public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
                switch (code) {
                    case POSITIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Install_Yes, mUpdateInfo.mVersionName,
                                Utility.getAppVersionString(mContext, mContext.getPackageName()));
                        // A null response means no install result is delivered back here.
                        MzUpdateComponentService.requestInstall(mContext, mUpdateInfo, apkPath, null);
                        break;
                    case NEGATIVE:
                        UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName,
                                Utility.getAppVersionString(mContext, mContext.getPackageName()));
                        // Declining may record this version as skipped; CANCELED falls through the
                        // switch with no log and no skip.
                        UpdatePushManager.skipCustomVersionIfNeeded(mContext, mUpdateInfo.mVersionName);
                        break;
                }
            }
        });
    }

}
