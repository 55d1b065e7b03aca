/*
 * Decides whether to ask for an update at all, based on the saved check interval and network
 * availability, and then fetches an UpdateInfo through CheckHelper. It records an update status of
 * 1, 2 or 3 through CheckInterval. It can then hide an optional update the user chose to skip. The
 * result stays in a field that getCheckInfo returns until the next execCheck.
 */
package com.meizu.statsapp.v3.updateapk.impl.check;

import android.content.Context;

import com.meizu.statsapp.v3.updateapk.interfaces.check.ICheckInfo;
import com.meizu.statsapp.v3.updateapk.interfaces.check.IChecker;
import com.meizu.statsapp.v3.updateapk.util.Loger;
import com.meizu.statsapp.v3.updateapk.util.Preference;
import com.meizu.statsapp.v3.updateapk.util.Utility;

public class DefaultChecker implements IChecker {

    public static final long DEFAULT_CHECKER_INTERVAL = 259200000;

    private Context context;
    private long checkInterval;
    private String packageName;
    private String versionName;

    private UpdateInfo checkInfo;

    public DefaultChecker(Context context, String packageName, String versionName, long checkInterval) {

        if (context == null) {
            throw new IllegalArgumentException("listener and context cant be null");
        }

        this.context = context;
        this.checkInterval = checkInterval;
        // With no package name given, the context's own package is used.
        if (packageName == null) {
            this.packageName = context.getPackageName();
            this.versionName = Utility.getSubmitAppVersionString(this.context, packageName);
        } else {
            this.packageName = packageName;
            this.versionName = versionName;
        }
    }

    @Override
    public void execCheck() {
        // Returning with a null result here is what DefaultUpdateQuiet reports as ERROR.
        if (!CheckInterval.needCheck(context, this.checkInterval)) {
            Loger.d("CheckInterval no needCheck");
            checkInfo = null;
            return;
        }

        if (!Utility.isNetworkAvailable(context)) {
            Loger.w("request check no network");
            checkInfo = null;
            return;
        }

        Loger.d("start check update for: " + packageName);
        UpdateInfo update = CheckHelper.checkUpdate(context, this.packageName, this.versionName);
        if (update == null) {
            Loger.d("check update return null");
        } else {
            // Overwrites any package name on the result with the one this checker queried.
            update.setPackageName(packageName);
            Loger.d("check update result: " + update.mExistsUpdate + "," + update.mNeedUpdate + "," + update.mVersionName);
            // 1: required update, 2: optional update, 3: already latest
            int status;
            if (update.mExistsUpdate) {
                if (update.mNeedUpdate) {
                    status = 1;
                } else {
                    status = 2;
                }
            } else {
                // The last-check time is saved only when no update exists, so while an update is
                // pending every later call checks again.
                CheckInterval.markLastCheckUpdateTime(context);
                status = 3;
            }
            // Saved before the skip test below, so a skipped optional version is still recorded as
            // 2.
            CheckInterval.markCurUpdateStatus(context, status);
            // Only optional updates can be skipped. For example, exists=true, need=false with a
            // skipped version name stores status 2 and then clears mExistsUpdate, so no download
            // follows. A required update is never cleared.
            if (update.mExistsUpdate && !update.mNeedUpdate && Preference.isVersionSkip(context, update.mVersionName)) {
                Loger.w("skip version: " + update.mVersionName);
                update.mExistsUpdate = false;
            }
        }

        checkInfo = (UpdateInfo) update;

    }

    @Override
    public ICheckInfo getCheckInfo() {
        return checkInfo;
    }

}
