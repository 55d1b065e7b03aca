/*
 * Runs a quiet, non-interactive update: it asks an IChecker whether a newer package exists and, if
 * so, passes the check result to an IDownloader. Both synchronous and asynchronous entry points
 * funnel into one synchronized runUpdate, which moves a shared status field through CHECKING,
 * DOWNLOADING and then COMPLETED or ERROR. An optional listener is told of each status change in
 * that order.
 */
package com.meizu.statsapp.v3.updateapk.impl;

import android.content.Context;

import com.meizu.statsapp.v3.updateapk.impl.check.DefaultChecker;
import com.meizu.statsapp.v3.updateapk.impl.download.DefaultDownLoader;
import com.meizu.statsapp.v3.updateapk.interfaces.IUpdateQuiet;
import com.meizu.statsapp.v3.updateapk.interfaces.IUpdateQuietListener;
import com.meizu.statsapp.v3.updateapk.interfaces.UpdateConfiguration;
import com.meizu.statsapp.v3.updateapk.interfaces.UpdateQuietStatus;
import com.meizu.statsapp.v3.updateapk.interfaces.check.ICheckInfo;
import com.meizu.statsapp.v3.updateapk.interfaces.check.IChecker;
import com.meizu.statsapp.v3.updateapk.interfaces.download.IDownloader;
import com.meizu.statsapp.v3.updateapk.util.Loger;

/***
 * 用于自动升级软件的方式
 * 
 */
public class DefaultUpdateQuiet implements IUpdateQuiet {

    /**
     * Shared by every run of this instance. It starts at NONE, and each run that reaches a return
     * ends at COMPLETED or ERROR.
     */
    private UpdateQuietStatus status = UpdateQuietStatus.NONE;

    private IChecker checker;
    private IDownloader downLoader;

    private Context context;

    /**
     * Builds a DefaultChecker that uses DefaultChecker.DEFAULT_CHECKER_INTERVAL and a
     * DefaultDownLoader that saves to savePath.
     */
    public DefaultUpdateQuiet(Context context, String packageName, String versionName, String savePath) {
        if (context == null) {
            throw new IllegalArgumentException("context argument cant be null");
        }
        this.context = context;
        checker = new DefaultChecker(this.context, packageName, versionName, DefaultChecker.DEFAULT_CHECKER_INTERVAL);
        downLoader = new DefaultDownLoader(this.context, savePath, 1);
    }

    /**
     * Uses the checker and downloader supplied by the configuration as they are; only the null
     * checks use the context.
     */
    public DefaultUpdateQuiet(Context context, UpdateConfiguration configuration) {
        if (context == null) {
            throw new IllegalArgumentException("context argument cant be null");
        }

        if (configuration == null) {
            throw new IllegalArgumentException("configuration argument cant be null");
        }

        checker = configuration.getChecker();
        downLoader = configuration.getDownloader();

    }

    @Override
    public boolean syncUpdate() {
        Loger.d("Update silence execute syncUpdate.");
        // With a null listener no status callbacks are made; the result is true only when a
        // download finished successfully.
        return this.runUpdate(null);
    }

    @Override
    public void asyncUpdate(final IUpdateQuietListener listener) {
        Loger.d("Update silence execute asyncUpdate.");
        // Starts a new thread on every call, so the listener's onStatus callbacks run on that
        // thread and not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runUpdate(listener);
            }
        }).start();
    }

    /**
     * Stores the status before notifying, so a listener reading state sees the value it is told
     * about.
     */
    private void setStatus(IUpdateQuietListener listener, UpdateQuietStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onStatus(this, status);
        }
    }

    /**
     * Synchronized, so overlapping sync or async calls queue up instead of checking or downloading
     * at the same time.
     */
    private synchronized boolean runUpdate(IUpdateQuietListener listener) {
        boolean rst = false;

        // Refuses to start while the status still shows a check or download in progress, and
        // reports ERROR instead.
        if (this.status == UpdateQuietStatus.CHECKING || this.status == UpdateQuietStatus.DOWNLOADING) {
            setStatus(listener, UpdateQuietStatus.ERROR);
            return rst;
        }

        setStatus(listener, UpdateQuietStatus.CHECKING);

        checker.execCheck();
        ICheckInfo checkInfo = checker.getCheckInfo();
        // With DefaultChecker, this is null when the check interval has not elapsed, when there is
        // no network, or when the check returned nothing.
        if (checkInfo == null) {
            setStatus(listener, UpdateQuietStatus.ERROR);
            return rst;
        }

        if (checkInfo.isExistsUpdate()) {
            setStatus(listener, UpdateQuietStatus.DOWNLOADING);
            boolean bDownloadOk = downLoader.execDownload(checkInfo);
            if (bDownloadOk) {
                setStatus(listener, UpdateQuietStatus.COMPLETED);
                rst = true;
                return rst;
            } else {
                setStatus(listener, UpdateQuietStatus.ERROR);
                return rst;
            }
        } else {
            // An up-to-date or skipped version is also reported as ERROR, so the status alone does
            // not tell "nothing to do" apart from a failure.
            setStatus(listener, UpdateQuietStatus.ERROR);
            return rst;
        }
    }

    @Override
    public IDownloader getDownLoader() {
        return downLoader;
    }

    @Override
    public IChecker getChecker() {
        return checker;
    }
}
