// Stand-in for the Meizu update SDK's MzUpdatePlatform: the update service answers that no newer version
// exists (posted to the main thread), and no push message is an update message.
package com.meizu.update.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.meizu.update.UpdateInfo;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.Collections;

public class MzUpdatePlatform {
    private MzUpdatePlatform() {
    }

    public static void checkUpdate(Context context, final CheckListener listener, long interval) {
        final UpdateInfo info = askUpdateService(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckEnd(CheckListener.CODE_SUCCESS, info);
            }
        });
    }

    /**
     * The update service's answer for the app: there is no update server here, so the newest version it
     * knows is the installed one (mExistsUpdate and mNeedUpdate stay false: no newer version).
     */
    private static UpdateInfo askUpdateService(Context context) {
        UpdateInfo info = new UpdateInfo();
        try {
            info.mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // no installed version known
        }
        return info;
    }

    /** Shows an available update; the check never reports one, so there is nothing to show. */
    public static void displayUpdateInfo(Context context, UpdateInfo info) {
    }

    /** Whether the push message was an update message (then consumed); never here. */
    public static boolean handlePushMsg(Context context, String message) {
        return false;
    }

    /**
     * The update service knows no plugin version newer than the one each plugin of the config has, so
     * the answer (posted to the main thread) lists no plugin update.
     */
    public static void checkUpdateForPlugin(Context context, final PluginCheckListener listener, PluginUpdateConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckEnd(CheckListener.CODE_SUCCESS, Collections.<PluginUpdateInfo>emptyList());
            }
        });
    }

    /** There is no update server to download from: the download fails at once. */
    public static void downloadByPluginUpdateInfo(Context context, PluginUpdateInfo info, DownloadEndListener listener) {
        listener.onDownloadEnd(DownloadEndListener.CODE_FAILURE, null);
    }
}
