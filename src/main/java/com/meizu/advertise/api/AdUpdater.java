/*
 * Supplies the plugin installer with a newer plugin file when the network class and stored
 * preferences allow an update. update builds a check config, hands a CheckFuture to the update
 * platform as its listener, and blocks until the callback delivers the first update entry. It then
 * does the same with a DownloadFuture for the download and returns the downloaded file.
 * CheckFuture and DownloadFuture turn one listener callback into a blocking result through wait
 * and notifyAll on their own monitor. Any failure in either step is logged and yields null.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.advertise.log.AdLog;
import com.meizu.advertise.utils.NetworkUtils;
import com.meizu.dynamic.Updater;
import com.meizu.update.component.DownloadEndListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.meizu.update.component.PluginCheckListener;
import com.meizu.update.util.PluginUnity;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdUpdater implements Updater {

    private Context appContext;

    /**
     * Keeps the application context of the given context; a null argument throws
     * NullPointerException.
     */
    public AdUpdater(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Waits with no timeout on both the check and the download, so a platform that never calls
     * back keeps the calling thread waiting.
     */
    @Override
    public File update(String pluginName, String pluginVersionName, int versionCode) {
        boolean updateEnable = isUpdateEnabled();
        AdLog.d("updateEnable: " + updateEnable);
        if (updateEnable) {
            AdLog.d("update start...");
            PluginUpdateConfig config = new PluginUpdateConfig();
            config.setCheckInterval(getCheckInterval());
            config.addPluginUnity(new PluginUnity(
                    pluginName, pluginVersionName, appContext.getPackageName(), 2));

            CheckFuture checkFuture = CheckFuture.create();
            MzUpdatePlatform.checkUpdateForPlugin(appContext, checkFuture, config);
            try {
                // A missing update entry surfaces here as ExecutionException and is caught below,
                // so the method returns null.
                PluginUpdateInfo info = checkFuture.await();
                DownloadFuture downloadFuture = DownloadFuture.create();
                MzUpdatePlatform.downloadByPluginUpdateInfo(appContext, info, downloadFuture);
                File file = downloadFuture.await();
                AdLog.d("update success: " + file.getAbsolutePath());
                return file;
            } catch (Exception e) {
                AdLog.e("update fail", e);
            }
        }

        return null;
    }

    /**
     * A network class outside 1 to 4 falls to the default branch and disables updates.
     */
    private boolean isUpdateEnabled() {
        int networkClass = NetworkUtils.getNetworkClass(appContext);
        AdLog.d("networkClass: " + networkClass);
        boolean enable = false;
        // classes 1-3 follow the weak network setting, class 4 the strong one
        switch (networkClass) {
            case 1:
            case 2:
            case 3:
                enable = isWeakNetworkUpdateEnabled();
                break;
            case 4:
                enable = isStrongNetworkUpdateEnabled();
                break;
            default:
                break;
        }
        return enable;
    }

    /**
     * Weak-network updates are off unless the preference was stored as true.
     */
    private boolean isWeakNetworkUpdateEnabled() {
        return appContext.getSharedPreferences("MZ_AD_CONFIG",
                Context.MODE_PRIVATE).getBoolean("WEAK_NETWORK_UPDATE", false);
    }

    /**
     * Strong-network updates are on unless the preference was stored as false.
     */
    private boolean isStrongNetworkUpdateEnabled() {
        return appContext.getSharedPreferences("MZ_AD_CONFIG",
                Context.MODE_PRIVATE).getBoolean("STRONG_NETWORK_UPDATE", true);
    }

    /**
     * The default is 86400000 ms, which is 24 hours. A stored 0 or negative value falls back to
     * that default, while any positive value, even 1, is used as is.
     */
    private long getCheckInterval() {
        long interval = appContext.getSharedPreferences("MZ_AD_CONFIG",
                Context.MODE_PRIVATE).getLong("UPDATE_CHECK_INTERVAL",
                86400000L);
        if (interval <= 0) {
            interval = 86400000L;
        }

        AdLog.d("update check interval: " + interval);
        return interval;
    }

    /**
     * A one-shot bridge from the update-check callback to a blocking caller; it cannot be
     * cancelled and keeps only the first entry of the result list.
     */
    static class CheckFuture implements PluginCheckListener, Future<PluginUpdateInfo> {

        private PluginUpdateInfo info = null;
        private Exception exception = null;
        /**
         * done and exception are read and written only under this object's monitor; when both are
         * set, the exception wins.
         */
        private boolean done = false;

        private CheckFuture() {
        }

        static CheckFuture create() {
            return new CheckFuture();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        /**
         * The untimed path leaves its loop only once done or an exception is set, so the
         * TimeoutException cannot occur and is turned into AssertionError.
         */
        public PluginUpdateInfo await() throws InterruptedException, ExecutionException {
            try {
                return awaitResult(null);
            } catch (TimeoutException e) {
                throw new AssertionError(e);
            }
        }

        public PluginUpdateInfo awaitWithTimeout(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            // Example: 2 seconds becomes 2000 ms. The value is boxed so that null can mean waiting
            // without limit.
            Long timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);
            return awaitResult(timeoutMillis);
        }

        /**
         * With a positive timeout there is a single wait, which can end early on a spurious wakeup
         * and then report TimeoutException. With 0 or less it does not wait and times out at once
         * unless the result is already there.
         */
        private synchronized PluginUpdateInfo awaitResult(Long timeoutMillis)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            if (done) {
                return info;
            }
            if (timeoutMillis == null) {
                while (!done && exception == null) {
                    wait(0);
                }
            } else if (timeoutMillis > 0) {
                wait(timeoutMillis);
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            if (!done) {
                throw new TimeoutException();
            }
            return info;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return done || exception != null || isCancelled();
        }

        /**
         * A null or empty list is stored as an exception carrying the type code. notifyAll wakes
         * every caller blocked in awaitResult.
         */
        @Override
        public synchronized void onCheckEnd(int type, List<PluginUpdateInfo> pluginUpdateInfoList) {
            if (pluginUpdateInfoList == null || pluginUpdateInfoList.isEmpty()) {
                exception = new Exception("no plugin update info, code=" + type);
            } else {
                done = true;
                info = pluginUpdateInfoList.get(0);
            }
            notifyAll();
        }

        @Override
        public PluginUpdateInfo get() throws InterruptedException, ExecutionException {
            return await();
        }

        @Override
        public PluginUpdateInfo get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return awaitWithTimeout(timeout, unit);
        }
    }

    /**
     * Uses the same blocking pattern as CheckFuture, driven by the download callback instead.
     */
    static class DownloadFuture implements DownloadEndListener, Future<File> {

        private File file = null;
        private Exception exception = null;
        private boolean done = false;

        private DownloadFuture() {
        }

        static DownloadFuture create() {
            return new DownloadFuture();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public File await() throws InterruptedException, ExecutionException {
            try {
                return awaitResult(null);
            } catch (TimeoutException e) {
                throw new AssertionError(e);
            }
        }

        public File awaitWithTimeout(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            Long timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);
            return awaitResult(timeoutMillis);
        }

        private synchronized File awaitResult(Long timeoutMillis)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            if (done) {
                return file;
            }
            if (timeoutMillis == null) {
                while (!done && exception == null) {
                    wait(0);
                }
            } else if (timeoutMillis > 0) {
                wait(timeoutMillis);
            }
            if (exception != null) {
                throw new ExecutionException(exception);
            }
            if (!done) {
                throw new TimeoutException();
            }
            return file;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return done || exception != null || isCancelled();
        }

        @Override
        public synchronized void onDownloadEnd(int type, String path) {
            // Type 0 is treated as success, and the path becomes the result file; any other type
            // is stored as an exception with the code and path.
            if (type == 0) {
                done = true;
                file = new File(path);
            } else {
                exception = new Exception("download exception, code=" + type + ", path=" + path);
            }
            notifyAll();
        }

        @Override
        public File get() throws InterruptedException, ExecutionException {
            return await();
        }

        @Override
        public File get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return awaitWithTimeout(timeout, unit);
        }
    }
}
