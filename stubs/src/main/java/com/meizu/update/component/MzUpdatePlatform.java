// Stand-in for the Meizu update SDK's MzUpdatePlatform: the update service answers that no newer version
// exists (posted to the main thread), and no push message is an update message.
package com.meizu.update.component;

import android.content.Context;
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckEnd(CheckListener.CODE_SUCCESS, new UpdateInfo());
            }
        });
    }

    /** Shows an available update; the check never reports one, so there is nothing to show. */
    public static void displayUpdateInfo(Context context, UpdateInfo info) {
    }

    /** Whether the push message was an update message (then consumed); never here. */
    public static boolean handlePushMsg(Context context, String message) {
        return false;
    }

    /** Answers at once that none of the plugins has a newer version. */
    public static void checkUpdateForPlugin(Context context, PluginCheckListener listener, PluginUpdateConfig config) {
        listener.onCheckEnd(CheckListener.CODE_SUCCESS, Collections.<PluginUpdateInfo>emptyList());
    }

    /** There is no update server to download from: the download fails at once. */
    public static void downloadByPluginUpdateInfo(Context context, PluginUpdateInfo info, DownloadEndListener listener) {
        listener.onDownloadEnd(DownloadEndListener.CODE_FAILURE, null);
    }
}
