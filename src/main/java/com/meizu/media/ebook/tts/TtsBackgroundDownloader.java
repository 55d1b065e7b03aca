/*
 * Downloads the text-to-speech plugin and its voice resource pack, then installs them. Event-bus
 * listeners react to network changes, download commands and foreground or reading-screen changes.
 * A list request runs on a new thread, applyDownloadList stores the plugin and resource entries,
 * and startDownload builds one FileDownloader for each. Download callbacks feed updateProgress and
 * resolveDownloadState, which starts installPluginAsync once both files have succeeded. Failures
 * pass through onDownloadError, which queues list retries on retryHandler before reporting
 * failure. Fields such as state, retryCount and the two downloaders are shared by the main thread,
 * HTTP callbacks and the list-request thread.
 */
package com.meizu.media.ebook.tts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.meizu.media.ebook.ReadingActivity;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.EBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.Header;

/**
 * The constructor is private, so getInstance is the only way to create it, and the listeners are
 * registered once per instance.
 */
public class TtsBackgroundDownloader
{

    /**
     * Event type codes are shared by BackgroundDownloadState posts and ForegroundState commands.
     * RETRY_DOWNLOAD is also the what of retryHandler's messages, and it is the ForegroundState
     * type that makes foregroundStateListener call startDownload.
     */
    public static final int SHOW_DOWNLOAD_PROGRESS_DIALOG = 1;
    public static final int HIDE_DOWNLOAD_PROGRESS_DIALOG = 2;
    public static final int SHOW_DOWNLOAD_FAIL_DIALOG = 7;
    public static final int SHOW_CONTINUE_DOWNLOAD_IN_MOBILE = 9;
    public static final int HIDE_CONTINUE_DOWNLOAD_IN_MOBILE = 10;
    public static final int DOWNLOAD_IN_BACKGROUND = 5;
    public static final int DOWNLOAD_IN_FOREGROUND = 13;
    public static final int READING_ACTIVITY_EXIT = 16;
    public static final int READING_ACTIVITY_ENTER = 17;
    public static final int RETRY_DOWNLOAD = 20;
    public static final int SHOW_NETWORK_NOT_AVAILABLE = 21;
    public static final int SHOW_LOW_STORAGE_DIALOG = 15;
    public static final int SHOW_DOWNLOAD_FAIL_AND_RETRY_DIALOG = 14;

    /**
     * Created lazily by getInstance and never cleared, so the context from the first call is the
     * one kept.
     */
    private static TtsBackgroundDownloader instance;

    /**
     * Set in the constructor through InjectUtils. The list request and every FileDownloader get
     * their HTTP clients from it, so it must be set before any download starts.
     */
    @Inject
    HttpClientManager httpClientManager;

    /**
     * Counts list retries since the last start or return to Wi-Fi. onDownloadError retries while
     * it is at most 2, so starting from 0 there are three retries before failure is reported.
     */
    private int retryCount;

    /**
     * Shows progress, success, failure and mobile-data notices; its current action also feeds
     * getCurrentNotificationAction.
     */
    private DownloadNotificationManager notificationManager;
    private Context context;

    // 1: 空闲, 3: 正在获取列表, 4: 正在下载, 5: 下载完毕
    private volatile int state = 1;

    /**
     * Last whole-number percent sent by updateProgress; volatile so that reads from other threads
     * see the latest write.
     */
    private volatile int downloadProgress;

    /**
     * lastDownloadedSize and lastProgressTime hold the byte count and wall-clock time of the last
     * progress event, which updateProgress uses to throttle; startDownload resets both to 0.
     */
    private long lastDownloadedSize;
    private long lastProgressTime;
    /**
     * List entries of type 1 (resource pack) and type 2 (plugin) from applyDownloadList; their md5
     * and version values are written to preferences after a successful install.
     */
    private ServerApi.TtsPlugin.Value resourcePackInfo;
    private ServerApi.TtsPlugin.Value pluginInfo;

    /**
     * Each downloader starts its request as soon as it is built; startDownload replaces one only
     * when it is missing, cancelled or finished.
     */
    private FileDownloader resourceDownloader;
    private FileDownloader pluginDownloader;

    /**
     * Sum of both entries' sizes in bytes, held as an int; it is the divisor for percent progress.
     */
    private int totalSize;

    /**
     * Latest type from the sticky NetworkEvent. It stays null until the first event arrives, and
     * CHECK_NETWORK_AND_START_DOWNLOAD treats null as no network.
     */
    private NetworkManager.NetworkType networkType;

    /**
     * Consent to download on mobile data. START_DOWNLOAD_IN_MOBILE sets it and onDownloadFinish
     * clears it, so it lasts for one download run.
     */
    private boolean allowMobileDownload;

    /**
     * inBackground decides whether outcomes appear as notifications or dialog events;
     * inReadingActivity decides the target of each BackgroundDownloadState.
     */
    private boolean inBackground = false;
    private boolean inReadingActivity = true;

    // 下载列表的request
    private HttpRequestHelper<HttpResult<List<ServerApi.TtsPlugin.Value>>> requestHelper;

    private static final String TAG = "TtsBackgroundDownloader";

    /**
     * The no-argument Handler binds to the constructing thread's looper, so the delayed
     * RETRY_DOWNLOAD messages queued by onDownloadError are handled on that thread.
     */
    private Handler retryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == RETRY_DOWNLOAD)
            {
                // Retries fetch the list silently, without reopening the progress dialog or
                // resetting the notification.
                requestDownloadList(true);
            }

            // Any RETRY_DOWNLOAD messages still queued are replaced by a single one 500 ms later,
            // so duplicates queued by repeated errors do not all fire at once.
            if (hasMessages(RETRY_DOWNLOAD))
            {
                removeMessages(RETRY_DOWNLOAD);
                sendEmptyMessageDelayed(RETRY_DOWNLOAD, 500);
            }
        }
    };

    /**
     * Reacts to connectivity changes; network types other than Wi-Fi and mobile fall through the
     * switch with no action.
     */
    private MainThreadStickyEventListener<NetworkEvent> networkEventListener = new MainThreadStickyEventListener<NetworkEvent>()
    {
        @WorkerThread
        @Override
        public void onEventMainThread(NetworkEvent event)
        {
            networkType = event.getNetworkType();
            switch (networkType)
            {
                case WIFI:
                    // While idle nothing is in progress, so a return to Wi-Fi needs no action.
                    if (state == 1)
                    {
                        break;
                    }
                    // Regaining Wi-Fi gives a fresh set of retries. The list is fetched again only
                    // if either downloader is absent or cancelled; otherwise the running transfers
                    // continue.
                    retryCount = 0;
                    if (resourceDownloader == null
                            || pluginDownloader == null
                            || resourceDownloader.isCancelled()
                            || pluginDownloader.isCancelled())
                    {
                        cancelDownloads(true);
                        requestDownloadList(false);
                    }
                    break;
                case MOBILE:
                    // A switch to mobile data stops only an active list fetch or download (state 3
                    // or 4) that has no mobile consent.
                    if ((state != 3 && state != 4) || allowMobileDownload)
                    {
                        break;
                    }
                    // Queued retries are dropped as well, so nothing restarts until the user
                    // agrees to continue on mobile data.
                    cancelDownloads(true);
                    postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
                    notificationManager.showContinueDownloadInMobileNotice();
                    // The notice notification is shown in every case; the dialog prompt is posted
                    // only in the foreground.
                    if (!inBackground)
                    {
                        postStateEvent(SHOW_CONTINUE_DOWNLOAD_IN_MOBILE);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by all progress updates and reset at each startDownload.
     */
    private SpeedMeter speedMeter = new SpeedMeter();

    /**
     * 计算下载速度，距上次计算超过400毫秒才更新速度
     */
    static class SpeedMeter
    {
        /**
         * Time in nanoseconds and byte count at the last recompute, plus the bytes-per-second
         * value derived from them.
         */
        private long lastTime;
        private long lastBytes;
        private long speed;

        private SpeedMeter()
        {
        }

        /**
         * Clears the baseline so a new run does not measure against the previous run's byte count.
         */
        public void reset()
        {
            lastTime = 0;
            lastBytes = 0;
            speed = 0;
        }

        /**
         * @param bytes 已下载的数据
         * @return 更新后的速度
         */
        public long updateSpeed(long bytes)
        {
            long currentTime = System.nanoTime();
            // Milliseconds since the last recompute; within 400 ms the previous speed is returned
            // unchanged.
            long duration = (currentTime - lastTime) / 1000000;
            if (duration > 400)
            {
                // Bytes per second over the window. For example, 100000 new bytes over 500 ms
                // gives 100000 * 1000 / 500 = 200000.
                speed = (bytes - lastBytes) * 1000 / duration;
                lastBytes = bytes;
                lastTime = currentTime;
            }
            return speed;
        }
    }

    /**
     * Handles download commands arriving as TtsUtils.DownloadState events.
     */
    private MainThreadEventListener<TtsUtils.DownloadState> downloadStateListener =
            new MainThreadEventListener<TtsUtils.DownloadState>()
            {
                @Override
                public void onEventMainThread(TtsUtils.DownloadState event)
                {
                    switch (event)
                    {
                        case START_DOWNLOAD_IN_MOBILE:
                            // Records consent and fetches the list again without cancelling
                            // current transfers, unlike START_DOWNLOAD.
                            allowMobileDownload = true;
                            retryCount = 0;
                            requestDownloadList(false);
                            break;
                        case START_DOWNLOAD:
                            retryCount = 0;
                            // Running transfers are cancelled but queued retries are kept
                            // (resetProcess false); then the list is fetched again, non-silently.
                            cancelDownloads(false);
                            requestDownloadList(false);
                            break;
                        case CHECK_NETWORK_AND_START_DOWNLOAD:
                            //检查网络条件，决定是否开始下载
                            if (networkType != NetworkManager.NetworkType.MOBILE && networkType != NetworkManager.NetworkType.WIFI)
                            {
                                // A null networkType also lands here, because it matches neither
                                // type.
                                postStateEvent(SHOW_NETWORK_NOT_AVAILABLE);
                                break;
                            }

                            if (networkType == NetworkManager.NetworkType.MOBILE && !allowMobileDownload)
                            {
                                // Without consent on mobile data, the prompt is posted instead of
                                // starting.
                                postStateEvent(SHOW_CONTINUE_DOWNLOAD_IN_MOBILE);
                                break;
                            }

                            // Reuses the START_DOWNLOAD branch, so both paths reset retries and
                            // cancel in the same way.
                            onEventMainThread(TtsUtils.DownloadState.START_DOWNLOAD);
                            break;
                        case USER_CANCEL_DOWNLOAD:
                            // A user cancel also drops queued retries, then returns to idle with
                            // mobile consent cleared through onDownloadFinish.
                            postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
                            cancelDownloads(true);
                            notificationManager.cancelCurrentNotification();
                            onDownloadFinish();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Receives ForegroundState commands: background and foreground flags, reading-screen enter and
     * exit, and RETRY_DOWNLOAD, which starts the file transfers.
     */
    private MainThreadEventListener<ForegroundState> foregroundStateListener = new MainThreadEventListener<ForegroundState>()
    {
        @Override
        public void onEventMainThread(ForegroundState event)
        {
            debugLog("mForegroundStateListener " + event.eventType);
            switch (event.eventType)
            {
                case DOWNLOAD_IN_BACKGROUND:
                    inBackground = true;
                    break;
                case DOWNLOAD_IN_FOREGROUND:
                    clearBackgroundFlag();
                    break;
                case READING_ACTIVITY_EXIT:
                    onReadingActivityStateChanged(false);
                    break;
                case READING_ACTIVITY_ENTER:
                    onReadingActivityStateChanged(true);
                    break;
                case RETRY_DOWNLOAD:
                    startDownload();
                    break;
            }
        }
    };

    /**
     * Injection runs before the listeners are registered, because their handlers reach code that
     * uses httpClientManager.
     */
    private TtsBackgroundDownloader(Context context)
    {
        this.context = context;
        InjectUtils.injects(this.context, this);
        networkEventListener.startListening();
        foregroundStateListener.startListening();
        downloadStateListener.startListening();
        notificationManager = new DownloadNotificationManager(this.context);
    }

    /**
     * PostStateEvent
     * @param type
     */
    private void postStateEvent(int type)
    {
        // Dialog-level events carry zero progress and sizes; the target follows inReadingActivity
        // at the moment of posting.
        EventBus.getDefault().post(new BackgroundDownloadState(type, 0, 0, 0,
                    inReadingActivity ? BackgroundDownloadState.TARGET_TYPE_READING_ACTIVITY : BackgroundDownloadState.TARGET_TYPE_EBOOK_SERVICE));
    }

    /**
     * Same as postStateEvent, but with progress, downloaded bytes and total filled in.
     */
    private void  postProgressEvent(int type, int progress, long downloadedBytes, long totalSize){

       EventBus.getDefault().post(new BackgroundDownloadState(type, progress, downloadedBytes, totalSize,
               inReadingActivity ? BackgroundDownloadState.TARGET_TYPE_READING_ACTIVITY : BackgroundDownloadState.TARGET_TYPE_EBOOK_SERVICE));
    }
    /**
     * 解析下载列表的Json
     * @param json
     */
    public void setDownloadInfo(String json)
    {
        // Applies a list response supplied as JSON as if it had been fetched. A null response or
        // null list makes applyDownloadList throw; this is logged and the earlier entries remain.
        // No two-entry check is made on this path.
        try {
            HttpResult<List<ServerApi.TtsPlugin.Value>> response = EBookUtils.getUnderscoreGson().fromJson(json,
                    new TypeToken<HttpResult<List<ServerApi.TtsPlugin.Value>>>() {
                    }.getType());
            applyDownloadList(response);
        } catch (Throwable e) {
            Log.e(TAG, "setDownloadInfo() Caught Exception", e);
        }
    }

    //下载总流程开始
    public void startDownload()
    {
        debugLog("startDownload");
        // Consent is checked again because this also runs from a RETRY_DOWNLOAD command, which can
        // arrive after the network has switched to mobile data.
        if (networkType == NetworkManager.NetworkType.MOBILE && !allowMobileDownload)
        {
            return;
        }
        // Network listening is ensured before transfers begin, so a switch to mobile data can stop
        // them.
        networkEventListener.startListening();
        if (resourcePackInfo == null || pluginInfo == null)
        {
            // Missing list entries count as an error, so this goes through the retry path and
            // fetches the list again.
            onDownloadError(new Throwable("mResourcePackInfo and mPluginInfo are null"));
            return;
        }

        // Low storage ends the attempt with a dialog but leaves state unchanged and schedules no
        // retry.
        if (EBookUtils.isLowStorage())
        {
            postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
            postStateEvent(SHOW_LOW_STORAGE_DIALOG);
            return;
        }

        // Recomputed from the current entries before progress is measured against it.
        totalSize = (pluginInfo == null ? 0 : pluginInfo.size)
                + (resourcePackInfo == null ? 0 : resourcePackInfo.size);

        String pluginFileName = TtsUtils.getFileNameFromUrl(pluginInfo.downloadUrl);
        String resourceFileName = TtsUtils.getFileNameFromUrl(resourcePackInfo.downloadUrl);

        // Throttling and speed start from zero on each start; downloaders that are kept keep their
        // own byte counts.
        speedMeter.reset();
        lastDownloadedSize = 0;
        lastProgressTime = 0;

        //下载SDK包
        if (pluginDownloader == null || pluginDownloader.isCancelled() || pluginDownloader.isFinished())
        {
            // Partial files sit in the cache directory under the URL's file name plus .tmp, and
            // the range handler can resume from a file left by an earlier attempt.
            File pluginDownloadFile = new File(context.getCacheDir() + File.separator + pluginFileName + ".tmp");
            // Building the FileDownloader starts its GET at once; a running downloader is reused
            // rather than restarted.
            pluginDownloader = new FileDownloader(pluginInfo.downloadUrl, pluginDownloadFile);
        }

        //下载资源包
        if (resourceDownloader == null || resourceDownloader.isCancelled() || resourceDownloader.isFinished())
        {
            String rsPath = context.getCacheDir() + File.separator + resourceFileName + ".tmp";
            File resourceDownloadFile = new File(rsPath);
            resourceDownloader = new FileDownloader(resourcePackInfo.downloadUrl, resourceDownloadFile);
        }
    }

    //下载安装dialog消失，安装插件
    private void installPluginAsync(final File resourceFile, final File pluginDownloadFile, final FileDownloader downloader)
    {
        // Installs on an io thread and handles the result on the main thread. Cancellation is
        // checked before installing and again before touching UI, so a cancel during install drops
        // the result. If the downloader is already cancelled, no value is emitted and the consumer
        // never runs.
        Observable.create(new ObservableOnSubscribe<Boolean>()
                    {
                        @Override
                        public void subscribe(@NonNull final ObservableEmitter<Boolean> sub) throws Exception
                        {
                            if (!isDownloaderCancelled(downloader))
                            {
                                try
                                {
                                    // Both expected md5 values are passed in; a thrown exception
                                    // is reported as a false result, so the fail path runs.
                                    boolean result = TtsUtils.installPlugin(context, resourceFile, pluginDownloadFile,
                                            resourcePackInfo.md5, pluginInfo.md5);
                                    sub.onNext(result);
                                } catch (Exception e)
                                {
                                    Log.e(TAG, "installAsync() Failed!", e);
                                    sub.onNext(false);
                                }
                            }
                            else
                            {
                                Log.d(TAG, "installAsync()完成 但FileDownloader被取消");
                            }
                            sub.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>()
                            {
                                @Override
                                public void accept(@NonNull Boolean result) throws Exception
                                {
                                    // 如果直到安装完成都没有取消，才发送消息更改UI
                                    if (isDownloaderCancelled(downloader))
                                    {
                                        Log.d(TAG, "accept()完成 但requestHandle被取消");
                                        return;
                                    }
                                    // The progress dialog and notification are cleared on both
                                    // outcomes.
                                    postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
                                    notificationManager.cancelCurrentNotification();
                                    if (result == Boolean.TRUE)
                                    {
                                        // Stores the installed md5 values and versions;
                                        // requestDownloadList sends these versions as sdk_version
                                        // and voice_version on its next request.
                                        SharedPreferences.Editor config = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE).edit();
                                        config.putString("preference_resource_md5", resourcePackInfo.md5);
                                        config.putInt("preference_voice_version", resourcePackInfo.version);
                                        config.putString("preference_plugin_md5", pluginInfo.md5);
                                        config.putInt("preference_sdk_version", pluginInfo.version);
                                        config.putBoolean("preference_install_success", true).commit();
                                        // In the background, success shows a notification; in the
                                        // foreground, a DownloadState event is sent instead.
                                        if (inBackground)
                                        {
                                            notificationManager.showDownloadSuccessNotification();
                                        }
                                        else // 在前台时发送事件并弹出toast
                                        {
                                            TtsUtils.sendDownloadState(TtsUtils.DownloadState.DOWNLOAD_SUCCESS_AND_SHOW_TOAST);
                                        }
                                        SharedPreferences configPrefs = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                                        // Clears the force-update flag in the same preference file
                                        // once the install succeeds.
                                        configPrefs.edit().putInt("preference_force_update_plugin", 0).commit();
                                        StatsUtils.onTtsPluginInstallSuccess();
                                        // Returns to idle and clears mobile consent; the HIDE
                                        // event after it repeats the one posted earlier.
                                        onDownloadFinish();
                                        postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
                                    }
                                    else
                                    {
                                        // A false result goes to onDownloadFail with no retry.
                                        TtsUtils.sendDownloadState(TtsUtils.DownloadState.DOWNLOAD_FAIL);
                                        onDownloadFail();
                                    }
                                }
                            });
    }

    /**
     * Returns to idle but, unlike onDownloadFinish, keeps mobile consent. In the background it
     * shows a failure notification and records the failure in stats; in the foreground it posts
     * the fail-and-retry dialog.
     */
    private void onDownloadFail()
    {
        state = 1;
        if (inBackground)
        {
            notificationManager.showDownloadFailNotification();
            StatsUtils.onDownloadPluginFail();
        } else
        {
            postStateEvent(SHOW_DOWNLOAD_FAIL_AND_RETRY_DIALOG);
        }
    }

    /**
     *  下载列表资源包信息正在进行HTTP请求
     * @param slience
     */
    private void requestDownloadList(final boolean slience)
    {
        // No list request is made on mobile data without consent, and state then stays unchanged.
        if (networkType == NetworkManager.NetworkType.MOBILE && !allowMobileDownload)
        {
            return;
        }

        // Non-silent calls show the progress dialog and a zero notification using the current
        // totalSize, which is 0 before any list has been applied.
        if (!slience)
        {
            postProgressEvent(SHOW_DOWNLOAD_PROGRESS_DIALOG, 0, 0, totalSize);
            notificationManager.showDownloadProgressNotification(0, 0, totalSize, 0);

        }
        // State is set to fetching the list before the thread starts, so a switch to mobile data
        // during the request stops it.
        state = 3;

        // The request is built and run on a new thread, and requestHelper is assigned from that
        // thread.
        new Thread()
        {
            @Override
            public void run()
            {
                requestHelper = new HttpRequestHelper<HttpResult<List<ServerApi.TtsPlugin.Value>>>(
                        ServerApi.TtsPlugin.METHOD, true)
                {
                    @Override
                    public void getParams(RequestParams params)
                    {
                        // Sends the versions stored after the last successful install, or 0 if
                        // none has been stored.
                        SharedPreferences prefs = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                        final int sdkVersion = prefs.getInt("preference_sdk_version", 0);
                        final int voiceVersion = prefs.getInt("preference_voice_version", 0);
                        params.put("sdk_version", sdkVersion);
                        params.put("voice_version", voiceVersion);
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient()
                    {
                        return httpClientManager.getUserSyncClient();
                    }

                    @Override
                    public String getUrl()
                    {
                        return ServerApi.TtsPlugin.getUrl();
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response)
                    {
                        // A valid list must hold at least two entries; fewer entries, or a null
                        // response, are treated as an error and retried.
                        if (response == null || response.value == null || response.value.size() < 2)
                        {
                            Log.e(TAG, "getFileListAndDownload() onSuccess() Response Is Not Valid! response: " + response
                                + " getRawData:" + getRawData());
                            onDownloadError(new Throwable());
                        } else
                        {
                            applyDownloadList(response);
                            if (!slience)
                            {
                                // Resets the sticky progress to zero with the new total for the
                                // dialog.
                                TtsUtils.postDownloadProgressSticky(0,0, totalSize);
                            }
                            // On a silent retry the transfers start only if the request was not
                            // cancelled meanwhile; a non-silent request always goes ahead.
                            // RETRY_DOWNLOAD is the ForegroundState type that
                            // foregroundStateListener answers with startDownload.
                            if(slience)
                            {
                                if(requestHelper != null && !requestHelper.isCancelled())
                                {
                                    TtsUtils.sendEventToBackground(RETRY_DOWNLOAD);
                                }
                            } else {
                                TtsUtils.sendEventToBackground(RETRY_DOWNLOAD);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response, Throwable e)
                    {
                        // HTTP failures share the retry path with invalid responses.
                        onDownloadError(e);
                    }
                };

                requestHelper.doRequest();
            }
        }.start();
    }

    /**
     * Synchronized because it is called from HTTP callbacks, the list thread and startDownload.
     * Each call cancels current transfers but keeps queued retries. With retryCount at 0, 1 or 2,
     * it increments the count and schedules a silent refetch 500 ms later; at 3 it gives up, drops
     * queued retries and reports.
     */
    private synchronized void onDownloadError(Throwable e)
    {
        Log.e(TAG, "onResponseFailure! Retry Time " + retryCount, e);
        cancelDownloads(false);
        if (retryCount <= 2)
        {
            retryCount++;
            debugLog("Retry Times:" + retryCount + " mState:" + state);
            retryHandler.sendEmptyMessageDelayed(RETRY_DOWNLOAD, 500);
        } else
        {
            retryHandler.removeMessages(RETRY_DOWNLOAD);
            postStateEvent(HIDE_DOWNLOAD_PROGRESS_DIALOG);
            notificationManager.cancelCurrentNotification();
            // In the background, failure goes to a notification and DOWNLOAD_FAIL, and state is
            // left as it is. In the foreground, a dialog is shown only if a run was active, after
            // returning to idle.
            if(inBackground)
            {
                notificationManager.showDownloadFailNotification();
                TtsUtils.sendDownloadState(TtsUtils.DownloadState.DOWNLOAD_FAIL);
            }
            else if (state != 1)
            {
                onDownloadFinish();
                // When Wi-Fi or mobile data is present, the general failure dialog is shown;
                // otherwise, including a null type, the no-network dialog is shown.
                if(networkType == NetworkManager.NetworkType.WIFI || networkType == NetworkManager.NetworkType.MOBILE)
                {
                    postStateEvent(SHOW_DOWNLOAD_FAIL_DIALOG);
                }
                else
                {
                    postStateEvent(SHOW_NETWORK_NOT_AVAILABLE);
                }
            }
        }
    }

    /**
     * resetProcess true also removes queued retries, which ends the retry chain; false cancels
     * only current work, so a scheduled retry still runs. Cancelled downloaders stay in their
     * fields until startDownload replaces them.
     */
    private void cancelDownloads(boolean resetProcess)
    {
        if(resetProcess)
        {
            retryHandler.removeMessages(RETRY_DOWNLOAD);
        }
        if(pluginDownloader != null)
        {
            pluginDownloader.cancel();
        }
        if(resourceDownloader != null)
        {
            resourceDownloader.cancel();
        }
        if(requestHelper != null)
        {
            requestHelper.cancel(true);
        }
    }

    /**
     * Ends a run, so mobile consent must be given again for the next one.
     */
    private void onDownloadFinish()
    {
        debugLog("onDownloadFinish");
        allowMobileDownload = false;
        state = 1;
        notificationManager.onDownloadFinish();
    }

    //下载完毕后文件存在，下载dialog就消失
    private synchronized void resolveDownloadState(FileDownloader requestHandle)
    {
        // 0: 无此包, 1: 尚未下载完, 2: 已下载完
        int stateRes = 0;
        // Each package state is 0 with no list entry, 1 while its file is not known, and 2 once
        // the file exists. A downloader's file is set only in its onSuccess, so 2 means that
        // transfer succeeded.
        int statePlugin = 0;
        //检测是否资源包尚未下载完
        if(resourcePackInfo != null)
        {
            //如果下载完成，则资源文件存在
            if(resourceDownloader != null && resourceDownloader.getFile() != null && resourceDownloader.getFile().exists())
            {
                stateRes = 2;
            }
            else
            {
                stateRes = 1;
            }
        }
        //检测是否SDK包尚未下载完
        if(pluginInfo != null)
        {
            //如果下载完成，则sdk文件存在
            if(pluginDownloader != null && pluginDownloader.getFile() != null && pluginDownloader.getFile().exists())
            {
                statePlugin = 2;
            }
            else
            {
                statePlugin = 1;
            }
        }

        //任何一个包未下载完毕
        if (stateRes == 1 || statePlugin == 1)
        {
            // Example: the plugin succeeds first while the resource file is still unknown, giving
            // 2 and 1, so state becomes 4. When the resource succeeds, both are 2 and state
            // becomes 5.
            state = 4;
        }
        //两个文件都下载完毕
        else if(stateRes == 2 || statePlugin == 2)
        {
            // With neither entry present, both values stay 0 and state is left unchanged.
            state = 5;
        }

        // Install plugin async
        if (state == 5 && !isDownloaderCancelled(requestHandle))
        {
            // Installs only if the downloader whose success triggered this call is still not
            // cancelled.
            installPluginAsync(resourceDownloader == null ? null : resourceDownloader.getFile(),
                    pluginDownloader == null ? null : pluginDownloader.getFile(), requestHandle);
        }
        else
        {
            Log.d(TAG, "isRequestCancelled() FileDownloader is cancelled:");
        }
    }

    /**
     * A null downloader counts as cancelled, so callers skip work for it.
     */
    private static final boolean isDownloaderCancelled(FileDownloader downloader)
    {
        return downloader == null || downloader.cancelled;
    }

    /**
     * Sums both downloaders' bytes against totalSize. Example: with totalSize 20000000, current
     * 5000000 and previous 4800000, progress is 25 and delta 1.0, which is sent if more than 100
     * ms have passed since the last send. force bypasses both limits and is used when a file
     * completes.
     */
    private void updateProgress(boolean force){
        long currentSize = 0;
        currentSize += pluginDownloader == null ? 0 : pluginDownloader.getDownloadedBytes();
        currentSize += resourceDownloader == null ? 0 : resourceDownloader.getDownloadedBytes();
        int progress = (int) (currentSize * 100 / totalSize);
        //判断progress增量超过0.5并且距上次更新超过0.1秒，或者强制更新时才触发事件
        float delta = (currentSize - lastDownloadedSize) * 100f / totalSize;
        long timeDelta = System.currentTimeMillis() - lastProgressTime;
        if ((delta > 0.5F && timeDelta > 100) || force)
        {
            //send progress to progress dialog
            TtsUtils.postDownloadProgressSticky(progress, currentSize, totalSize);

            downloadProgress = progress;
            //update notification
            notificationManager.showDownloadProgressNotification(downloadProgress, speedMeter.updateSpeed(currentSize), totalSize, currentSize);
            // The throttle baseline moves forward only when an update is actually sent.
            lastDownloadedSize = currentSize;
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns a new Intent carrying only the action of the notification currently shown.
     */
    public Intent getCurrentNotificationAction()
    {
        Intent intent = new Intent();
        intent.setAction(notificationManager.getCurrentNotificationAction());
        return intent;
    }

    /**
     * The first call creates the instance with its context; later contexts are ignored.
     */
    public static TtsBackgroundDownloader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new TtsBackgroundDownloader(context);
        }
        return instance;
    }

    /**
     * Redirects later events and the notification's intent target to the reading screen or to the
     * service.
     */
    public void onReadingActivityStateChanged(boolean entered)
    {
        inReadingActivity = entered;
        notificationManager.updateNotificationIntentTarget(entered ? ReadingActivity.class : EBookService.class);
    }

    private final void clearBackgroundFlag()
    {
        inBackground = false;
    }

    /**
     * The body is empty, so every debugLog call does nothing.
     */
    private static final void debugLog(String msg)
    {
    }

    /**
     * Command sent to the downloader. eventType is one of the outer constants handled by
     * foregroundStateListener; extra is not read in this class.
     */
    public static class ForegroundState
    {
        public int eventType;
        public ForegroundState(int eventType)
        {
            this.eventType = eventType;
        }
        public String extra;
        public ForegroundState(int eventType, String extra)
        {
            this.eventType = eventType;
            this.extra = extra;
        }
    }

    /**
     * Event posted to the UI: eventType is a dialog code, progress a percent, writtenSize and
     * totalSize are bytes, and targetType names the intended receiver.
     */
    public static class BackgroundDownloadState
    {
        public static final int TARGET_TYPE_READING_ACTIVITY = 3;
        public static final int TARGET_TYPE_EBOOK_SERVICE = 2;
        public int eventType;

        public int progress;
        public long writtenSize;
        public long totalSize;

        public int targetType;

        /**
         * Defaults the target to the reading screen.
         */
        public BackgroundDownloadState(int eventType, int progress, long writtenSize, long totalSize)
        {
            this.eventType = eventType;
            this.progress = progress;
            this.writtenSize = writtenSize;
            this.totalSize = totalSize;
            this.targetType = TARGET_TYPE_READING_ACTIVITY;
        }

        public BackgroundDownloadState(int eventType, int progress, long writtenSize, long totalSize, int targetType)
        {
            this.eventType = eventType;
            this.progress = progress;
            this.writtenSize = writtenSize;
            this.totalSize = totalSize;
            this.targetType = targetType;
        }
    }

    /**
     * Sorts list entries by type: 2 is the plugin, 1 the resource pack, and other types are
     * ignored. A later entry of the same type replaces an earlier one, and a type absent from the
     * list keeps its previous value. A null list throws.
     */
    private void applyDownloadList(HttpResult<List<ServerApi.TtsPlugin.Value>> response)
    {
        int listSize = response.value.size();
        for (int i = 0; i < listSize; i++)
        {
            ServerApi.TtsPlugin.Value entry = response.value.get(i);
            if (entry.type == 2)
            {
                pluginInfo = entry;
            } else if (entry.type == 1)
            {
                resourcePackInfo = entry;
            }
        }

        totalSize = (pluginInfo == null ? 0 : pluginInfo.size)
                + (resourcePackInfo == null ? 0 : resourcePackInfo.size);
    }

    /**
     * Runs one resumable GET into a file. Its callbacks update the outer instance's shared
     * progress and completion state, and the cancelled flag makes late callbacks do nothing.
     */
    class FileDownloader
    {
        /**
         * Set only when the transfer succeeds; the constructor's file argument is not stored here.
         */
        private File file;
        /**
         * Latest byte count, taken from progress reports or, on success, from the file length.
         */
        public long downloadedBytes;
        private RequestHandle requestHandle;
        private volatile boolean cancelled;


        public FileDownloader(String url, File file)
        {
            Log.d(TAG, "FileDownloader Start Download url:" + url + " file:" + file.getAbsolutePath());
            // The request starts here; cancel and isFinished query the returned handle.
            requestHandle = httpClientManager.getDeviceAsyncClient().get(context, url, new RangeFileAsyncHttpResponseHandler(file)
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
                {
                    // A 400 deletes the partial file, so the next attempt starts from zero instead
                    // of resuming.
                    if (statusCode == 400)
                    {
                        Log.e(TAG, "FileDownloader onFailure() Get Bad Request url: " + getRequestURI() + " file:" + file.getAbsolutePath() + "! Delete File!");
                        file.delete();
                    }

                    Log.e(TAG, "FileDownloader onFailure(): status code " + statusCode + " uri: " + getRequestURI() + " file:" + file.getAbsolutePath());
                    // Failures after a cancel are ignored, so a deliberate cancel does not trigger
                    // retries.
                    if (cancelled)
                    {
                        return;
                    }

                    onDownloadError(throwable);
                }

                @Override
                public void onSuccess(int status, Header[] headers, File response)
                {
                    Log.d(TAG, "FileDownloader onSuccess() url:" + getRequestURI() + " file:" + response.getAbsolutePath());
                    // The file and its length are recorded before the cancel check, so they are
                    // kept even if the result is then ignored.
                    FileDownloader.this.file = response;
                    long bytes = FileDownloader.this.file == null ? 0 : FileDownloader.this.file.length();
                    downloadedBytes = bytes;
                    if (isDownloaderCancelled(FileDownloader.this))
                    {
                        return;
                    }
                    // A forced update reports the final bytes before completion is checked.
                    updateProgress(true);
                    resolveDownloadState(FileDownloader.this);
                }

                @Override
                public void onProgress(long writtenBytes, long totalBytes)
                {
                    // Zero reports are skipped, so they cannot reset the count.
                    if (writtenBytes > 0)
                    {
                        downloadedBytes = writtenBytes;
                    }
                    // Progress is reported only once the handle is assigned and not cancelled.
                    if (requestHandle != null && !requestHandle.isCancelled())
                    {
                        updateProgress(false);
                    }
                    super.onProgress(writtenBytes, totalBytes);
                }

                @Override
                public void onCancel()
                {
                    super.onCancel();
                    // Marks the downloader cancelled when the library cancels the request.
                    cancelled = true;
                }
            });
        }

        public File getFile(){
            return file;
        }

        public long getDownloadedBytes(){
            return downloadedBytes;
        }

        @WorkerThread
        public boolean cancel(){
            // The flag is set before the request is cancelled, so callbacks arriving in between
            // are already ignored. Returns false when there is no handle.
            cancelled = true;
            return requestHandle == null? false: requestHandle.cancel(true);
        }
        public boolean isCancelled(){
            return cancelled;
        }

        /**
         * Returns false when no handle exists.
         */
        public boolean isFinished(){
            return requestHandle == null ? false : requestHandle.isFinished();
        }
    }
}
