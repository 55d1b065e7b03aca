/*
 * Base for download managers: subclasses supply startAll and stopAll. downloadBook either runs a
 * task at once on a shared pool of minimum-priority threads or first asks the user to confirm a
 * large download on mobile data. The dialog is shown on the UI thread, and the task is queued only
 * from its confirm button.
 */
package com.meizu.media.ebook.model;

import android.app.Activity;
import android.content.Context;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.util.EBookUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.ColorProfile;

public abstract class BaseDownloadManager {

    public abstract void startAll();

    public abstract void stopAll();

    protected ThreadFactory mThreadFactory = new DowanloadManagerThreadFactory();
    /**
     * Cached pool: a thread is created when none is idle, and idle threads are reused.
     */
    protected ExecutorService mDownloadActionExecutor = Executors.newCachedThreadPool(mThreadFactory);

    @Inject
    AuthorityManager authorityManager;

    /**
     * Names threads "pool-N-thread-M", where N counts factory instances and M counts threads per
     * factory. Threads are non-daemon at MIN_PRIORITY, in the security manager's group if one
     * exists.
     */
    static class DowanloadManagerThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DowanloadManagerThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.MIN_PRIORITY)
                t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }

    /**
     * 执行下载缓存的book
     *
     * @param task     缓存线程
     */
    public boolean downloadBook(final Activity activity, final Runnable task, final Runnable cancelTask, final long fileSize, final ColorProfile colorProfile, final NetworkManager.NetworkType networkType) {
        // Returns false without queuing when EBookUtils.showLowStorageOnUIThread reports low
        // storage.
        if (EBookUtils.showLowStorageOnUIThread(activity, colorProfile != null)) {
            return false;
        }
        // Asks first only on a mobile network, for files over 3 MiB (3,145,728 bytes), while the
        // reminder switch is on (default true). A 4 MB file on mobile with the switch unset asks;
        // the same file on another network type is queued at once.
        if (networkType == NetworkManager.NetworkType.MOBILE && fileSize > 3 * 1024 * 1024
                && activity.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).getBoolean("remind_switchPreference", true)) {
            //mobile
            if (colorProfile == null) {
                // Without a color profile no dialog is shown: the method returns false and neither
                // task runs.
                return false;
            } else {
                final String title = activity.getString(R.string.mobile_download_remind,
                        EBookUtils.convertWordtoSize(fileSize) + ")?");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EBookUtils.showDoubleButtonAlertDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the task so it knows the user accepted mobile data
                                        // before it is queued.
                                        if (task instanceof checkDownloadNetworkCallback) {
                                            ((checkDownloadNetworkCallback) task).setInMobileNetwork(true);
                                        }
                                        mDownloadActionExecutor.execute(task);
                                    }
                                }, cancelTask,
                                title, null, R.string.mc_pm_dlg_ok, R.string.cancel, colorProfile, false);
                    }
                });
                // True means the question was posted, not that the download started; cancelTask
                // runs from the dialog's cancel button.
                return true;
            }
        } else {
            mDownloadActionExecutor.execute(task);
            return true;
        }
    }

    /**
     * Task base whose flag is false by default and set to true only after the user confirms a
     * mobile download in downloadBook.
     */
    public abstract static class checkDownloadNetworkCallback implements Runnable {

        private boolean inMobileNetwork;

        public void setInMobileNetwork(boolean inMobile) {
            this.inMobileNetwork = inMobile;
        }

        public boolean getInMobileNetwork() {
            return this.inMobileNetwork;
        }
    }

    /**
     * Mutable holder; as an inner class it needs an enclosing manager to create.
     */
    public class Message {
        public String filePath;
        public int state;
        public int errorCode;
        public int progress;
        public int arg;
        public long bookId;
        public Object tag;

        public Message() {
        }

        public Message(int state) {
            this.state = state;
        }
    }
}
