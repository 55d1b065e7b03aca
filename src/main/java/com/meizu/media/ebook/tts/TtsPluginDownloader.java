/*
 * Drives the download of the text-to-speech plugin from the reading screen, as a singleton tied to
 * one Activity. checkPluginAndDownloadIfNeeded and prepareDownload start the flow, and
 * dispatchByNetwork picks the next step from the network type and downloadState: show a prompt,
 * fetch the file list from the server, or publish a start-download state. The prompt callbacks,
 * the main-thread handler messages and the event listeners all share downloadState,
 * mobileDownloadAllowed, pluginSize and retryCount, and each of them moves the flow on or resets
 * it. checkForUpdate is a separate static check that compares server MD5s with stored ones and
 * records a flag in preferences.
 */
package com.meizu.media.ebook.tts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.meizu.common.widget.CompleteToast;
import com.meizu.media.ebook.R;
import com.meizu.media.ebook.common.HttpRequestHelper;
import com.meizu.media.ebook.common.event.MainThreadEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.HttpResult;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.InjectUtils;
import com.meizu.media.ebook.util.StatsUtils;

import java.util.List;

import javax.inject.Inject;

import org.geometerplus.fbreader.fbreader.ColorProfile;

/**
 * @描述 该类主要是来负责监听下载事件，展示界面风格，下载任务
 */
public class TtsPluginDownloader {
    /**
     * Handler message codes: refetch the file list (used for retries), show the mobile-data
     * confirmation prompt, and show the no-network notice.
     */
    private static final int MSG_GET_FILE_LIST_AND_DOWNLOAD = 1;
    private static final int MSG_SHOW_MOBILE_DOWNLOAD_DIALOG = 2;
    private static final int MSG_SHOW_NO_NETWORK_TOAST = 3;
    /**
     * Flow states: RESET means no flow is running, NOT_SELECTED means a prompt has been shown and
     * the user has not chosen yet, and SHOULD_DOWNLOAD means the user agreed to download.
     */
    private static final int STATE_RESET = 1;
    private static final int STATE_SHOULD_DOWNLOAD = 2;
    private static final int STATE_NOT_SELECTED = 3;
    @Inject
    HttpClientManager httpClientManager;
    //当前网络类型
    private NetworkManager.NetworkType networkType;
    //下载插件的状态
    private volatile int downloadState = STATE_RESET;
    /**
     * Runs on the main looper, so the prompts and retries posted from network callbacks touch the
     * UI on the main thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // destroySafely nulls context, so messages still queued after the Activity exits are
            // dropped here.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_FILE_LIST_AND_DOWNLOAD:
                    fetchFileListAndDownload();
                    break;
                case MSG_SHOW_MOBILE_DOWNLOAD_DIALOG:
                    // Mobile-data prompt that shows the size when it is known, e.g. a pluginSize
                    // of 5242880 is divided by 1048576 and gives 5.0 for the format string.
                    TtsUtils.showDialog(context, colorProfile, new Runnable() {
                                @Override
                                public void run() {
                                    // Counts the consent only when the user had not already
                                    // agreed, so a repeated confirmation is not counted twice.
                                    if (downloadState != STATE_SHOULD_DOWNLOAD) {
                                        StatsUtils.onUserAllowPluginDownload();  //增加用户点击下载的统计
                                    }
                                    // Sets the flag and the state before dispatching, so
                                    // dispatchByNetwork takes its mobile branch with both set and
                                    // goes on to fetchFileListAndDownload, which then starts the
                                    // download.
                                    mobileDownloadAllowed = true;
                                    downloadState = STATE_SHOULD_DOWNLOAD;
                                    dispatchByNetwork();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    StatsUtils.onUserDisallowPluginDownload();
                                    //取消等待信息,防止错误的弹窗
                                    messageHandler.removeMessages(MSG_GET_FILE_LIST_AND_DOWNLOAD);
                                    // Drops a pending retry and a delayed prompt so neither
                                    // appears after the user has cancelled; the cancel event
                                    // published next resets the state through
                                    // downloadStateListener.
                                    messageHandler.removeMessages(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
                                    TtsUtils.sendDownloadState(TtsUtils.DownloadState.USER_CANCEL_DOWNLOAD);
                                }
                            },
                            pluginSize > 0 ?
                                    String.format(context.getString(isUpdate ? R.string.need_to_update_plugin_in_mobile_with_size : R.string.need_to_install_tts_plugin_in_mobile_with_size), pluginSize / (1024f * 1024f))
                                    : context.getString(isUpdate ? R.string.need_to_update_plugin_in_mobile : R.string.need_to_install_tts_plugin_in_mobile),
                            isUpdate ? R.string.update : R.string.download, R.string.cancel);
                    break;
                case MSG_SHOW_NO_NETWORK_TOAST:
                    TtsUtils.showNetworkNotAvailable(context, colorProfile, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The no-network path leaves downloadState as it is, so closing the
                            // notice is what lets prepareDownload run again.
                            downloadState = STATE_RESET;
                        }
                    });
                    break;

            }
        }
    };
    //记录下载插件的大小
    private long pluginSize;
    /**
     * Set only when the user confirms the mobile-data prompt and cleared by both reset methods, so
     * consent holds for one flow only.
     */
    private boolean mobileDownloadAllowed;
    /**
     * Number of retries already made for the current flow; retryOrFinish allows a retry while it
     * is 3 or less.
     */
    private int retryCount;
    /**
     * Picks the update or the install wording in both prompts; it is cleared when a download fails
     * or succeeds.
     */
    private boolean isUpdate;

    private Context context;
    private ColorProfile colorProfile;

    private MainThreadStickyEventListener<NetworkEvent> networkListener = new MainThreadStickyEventListener<NetworkEvent>() {
        @Override
        @MainThread
        public void onEventMainThread(NetworkEvent event) {
            // networkType stays null until the first event arrives, and dispatchByNetwork sends
            // null into its else branch, the same as no network.
            networkType = event.getNetworkType();
        }
    };
    /**
     * 下载状态的监听
     */
    private MainThreadEventListener<TtsUtils.DownloadState> downloadStateListener = new MainThreadEventListener<TtsUtils.DownloadState>() {
        @Override
        @SuppressWarnings("TypeMayBeWeakened")
        public void onEventMainThread(TtsUtils.DownloadState info) {
            // Handles only the outcomes that end a flow; any other state returns before the debug
            // log.
            switch (info) {
                case USER_CANCEL_DOWNLOAD:
                    TtsUtils.sendEventToForeground(TtsBackgroundDownloader.HIDE_DOWNLOAD_PROGRESS_DIALOG);
                    // A cancel also hides any progress dialog before the fields are reset.
                    resetDownloadState();
                    break;
                case DOWNLOAD_FAIL:
                    //下载失败
                    resetDownloadState();
                    isUpdate = false;
                    break;
                case DOWNLOAD_SUCCESS_AND_SHOW_TOAST:
                    // A success resets only downloadState and isUpdate, so pluginSize and
                    // mobileDownloadAllowed keep their values until the next reset.
                    downloadState = STATE_RESET;
                    isUpdate = false;
                    if (context != null) {
                        CompleteToast.makeText(context, R.string.plugin_install_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    return;
            }
            logDebug("TtsPluginDownloader onEventMainThread info.eventType:" + info + " mState:" + downloadState);
        }
    };
    private TtsUtils.DownloadDialogEventListener downloadDialogListener;
    private IEBookService ebookService;

    private static TtsPluginDownloader instance;

    /**
     * Private so that only getInstance builds it; the Activity becomes the context for dialogs and
     * injection, and the listeners start here so events are received before any flow begins.
     */
    private TtsPluginDownloader(Activity activity, ColorProfile colorProfile, IEBookService ebookService) {
        context = activity;
        InjectUtils.injects(context, this);
        this.colorProfile = colorProfile;
        downloadStateListener.startListening();
        downloadDialogListener = new TtsUtils.DownloadDialogEventListener(context, this.colorProfile);
        downloadDialogListener.startListening();
        networkListener.startListening();
        this.ebookService = ebookService;
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance with its
     * first Activity and service until destroySafely clears it.
     */
    public static TtsPluginDownloader getInstance(Activity activity, ColorProfile colorProfile, IEBookService ebookService) {
        if (instance == null) {
            instance = new TtsPluginDownloader(activity, colorProfile, ebookService);
        }
        return instance;
    }

    /**
     * Keeps this class and the dialog listener on the same theme, so later prompts match the
     * current reading colors.
     */
    public void setColorProfile(ColorProfile colorProfile) {
        this.colorProfile = colorProfile;
        downloadDialogListener.setColorProfile(this.colorProfile);
    }

    /**
     * Wi-Fi prompt; it gives no size, and confirming sets SHOULD_DOWNLOAD before dispatching so
     * the Wi-Fi branch fetches or starts the download.
     */
    @MainThread
    private void showDownloadDialog() {
        if (context == null) {
            return;
        }
        TtsUtils.showDialog(context, colorProfile, new Runnable() {
                    @Override
                    public void run() {
                        downloadState = STATE_SHOULD_DOWNLOAD; //如果用户点击下载
                        dispatchByNetwork();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        StatsUtils.onUserDisallowPluginDownload();
                        //取消等待信息,防止错误的弹窗
                        messageHandler.removeMessages(MSG_GET_FILE_LIST_AND_DOWNLOAD);
                        messageHandler.removeMessages(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
                        TtsUtils.sendDownloadState(TtsUtils.DownloadState.USER_CANCEL_DOWNLOAD);
                    }
                }
                , context.getString(
                        isUpdate ? R.string.need_to_update_plugin : R.string.need_to_install_tts_plugin),
                isUpdate ? R.string.update : R.string.install, R.string.cancel);
    }

    /**
     * Compares by identity and is false after destroySafely, because the stored context is then
     * null.
     */
    public boolean isInDownloadingActivity(Context context) {
        return context == this.context && context != null;
    }

    /**
     * 检查当前要不要下载
     */
    public void checkPluginAndDownloadIfNeeded(boolean isUpdate) {
        // Does nothing after destroySafely.
        if (context == null) {
            return;
        }
        // The background downloader is told the foreground has taken over; if its current
        // notification action is handled as an intent, a download is already in progress and its
        // UI is shown instead of starting a new flow.
        TtsBackgroundDownloader instance = TtsBackgroundDownloader.getInstance(context.getApplicationContext());
        //发送查询后台下载状态的Event
        TtsUtils.sendEventToBackground(TtsBackgroundDownloader.DOWNLOAD_IN_FOREGROUND);
        //检查后台下载插件任务,有正在下载的话,直接显示
        if (instance != null && handleNewIntent(instance.getCurrentNotificationAction())) {
            return;
        }
        // Stored before prepareDownload because the prompts read it for their wording.
        this.isUpdate = isUpdate;
        //检查插件
        prepareDownload();
    }

    /**
     * Records the check time and starts a flow only from RESET, so a call made while a prompt is
     * open or a download is running is ignored.
     */
    private void prepareDownload() {
        if (context == null) {
            return;
        }
        TtsUtils.markCurrentTimeAsLastUpdateCheck(context);
        if (downloadState == STATE_RESET) {
            downloadStateListener.startListening();
            logDebug("Plugin Not Exist, Download And Install");
            dispatchByNetwork();
        }
    }

    /**
     * Routes by network type: on mobile data it downloads only after explicit consent, on Wi-Fi it
     * shows the install prompt first, and with any other type, null included, it ends the flow at
     * once without retries.
     */
    private void dispatchByNetwork() {
        //requestMobileConfirmation 和 showDownloadDialog 被调用时表示插件没有下载
        if (networkType == NetworkManager.NetworkType.MOBILE) {
            // Consent already given and user agreed: go straight to fetching or downloading.
            if (mobileDownloadAllowed && downloadState == STATE_SHOULD_DOWNLOAD) {
                fetchFileListAndDownload();
            } else if (downloadState == STATE_RESET) {
                requestMobileConfirmation();
            } else if (downloadState == STATE_SHOULD_DOWNLOAD && !mobileDownloadAllowed) {
                requestMobileConfirmation();
            }
        } else if (networkType == NetworkManager.NetworkType.WIFI) {
            if (downloadState == STATE_SHOULD_DOWNLOAD) {
                fetchFileListAndDownload();
            } else if (downloadState == STATE_RESET) {
                showDownloadDialog();
            }
        } else {
            retryOrFinish(true);
        }
        // Marks a prompt as pending, so prepareDownload does not start a second one until the flow
        // returns to RESET.
        if (downloadState == STATE_RESET) {
            downloadState = STATE_NOT_SELECTED;
        }
    }

    /**
     * When the size is unknown, it fetches the file list and posts the prompt 500 ms later; if the
     * fetch succeeds first, its handler reposts the prompt at once with the size known.
     */
    private void requestMobileConfirmation() {
        if (pluginSize <= 0) {
            Log.d("test", "getFileListAndShowMobileDialog() " + System.currentTimeMillis());
            fetchFileListAndDownload();
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG, 500);
        } else {
            messageHandler.sendEmptyMessage(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
        }
    }

    /** 检查插件更新,有更新时写入 preference_force_update_plugin
     * result = 1 插件有更新
     * result = 2 语音有更新
     * result = 3 插件与语音都有更新
     */
    public static void checkForUpdate(final Context context, final HttpClientManager httpClientManager) {
        if(!TtsUtils.needCheckUpdate(context)) { //不需要检查更新时不发起请求
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            protected Void runFetchRequest(Void... unused) {
                new HttpRequestHelper<HttpResult<List<ServerApi.TtsPlugin.Value>>>(ServerApi.TtsPlugin.METHOD, true) {
                    @Override
                    public void onFailure(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> value, Throwable error) {
                        handleFailureResponse(statusCode, value, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> value) {
                        handleSuccessResponse(statusCode, value);
                    }

                    public void handleSuccessResponse(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response) {
                        //每次返回无论有没有更新都会更新时间
                        TtsUtils.markCurrentTimeAsLastUpdateCheck(context);
                        // Exactly the first two entries are compared, so a reply with fewer is
                        // rejected.
                        if (response == null || null == response.value || response.value.size() < 2) {
                            Log.e("TtsPluginDownloadHelper", "checkForUpdate() response is not valid ");
                            return;
                        }

                        SharedPreferences sp = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                        String localPluginMd5 = sp.getString("preference_plugin_md5", "");
                        String localResMd5 = sp.getString("preference_resource_md5", "");
                        boolean needUpdatePlugin = false;
                        boolean needUpdateRes = false;
                        for (int i = 0; i < 2; ++i) {
                            ServerApi.TtsPlugin.Value value = response.value.get(i);
                            // Any entry that is not type 2 is compared with the stored resource
                            // MD5.
                            if (value.type == 2) { //type为2表示插件文件
                                if (!TextUtils.equals(localPluginMd5, value.md5)) {
                                    needUpdatePlugin = true;
                                }
                            } else {
                                if (!TextUtils.equals(localResMd5, value.md5)) {
                                    needUpdateRes = true;
                                }
                            }
                        }

                        // Nothing is written when both MD5s match, so a flag written by an earlier
                        // check stays in place.
                        if (needUpdatePlugin || needUpdateRes) {
                            SharedPreferences.Editor editor = sp.edit();
                            // Encodes the result, e.g. plugin changed and resources unchanged
                            // gives 1, resources changed only gives 2, and both changed gives 3.
                            int result = (needUpdatePlugin && needUpdateRes) ? 3 : (needUpdatePlugin ? 1 : 2);
                            editor.putInt("preference_force_update_plugin", result).commit();
                        }
                    }

                    public void handleFailureResponse(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response, Throwable e) {
                        Log.d("TtsPluginDownloadHelper", "checkForUpdate onFailure ", e);
                    }

                    @Override
                    public void getParams(RequestParams params) {
                        SharedPreferences sp = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                        // The stored versions default to 0 when nothing has been installed yet.
                        params.put("sdk_version", sp.getInt("preference_sdk_version", 0));
                        params.put("voice_version", sp.getInt("preference_voice_version", 0));
                    }

                    @Override
                    public AsyncHttpClient getAsyncHttpClient() {
                        return httpClientManager.getUserSyncClient();
                    }

                    @Override
                    public String getUrl() {
                        return ServerApi.TtsPlugin.getUrl();
                    }
                }.doRequest();
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return runFetchRequest(params);
            }
        }.execute();
    }

    /**
     * Fetches the file list when the size is still unknown and the user has not agreed, or when on
     * a non-Wi-Fi network without consent; otherwise the list is already known and the download
     * starts at once.
     */
    private void fetchFileListAndDownload() {
        /*
        如果之前已经请求过一次接口,语音包文件信息已经获得,可以直接下载,不再请求接口
          */
        if (pluginSize <= 0 && downloadState != STATE_SHOULD_DOWNLOAD
                || networkType != NetworkManager.NetworkType.WIFI && !mobileDownloadAllowed) {
            new AsyncTask<Void, Void, Void>() {
                protected Void runFetchRequest(Void... unused) {
                    new HttpRequestHelper<HttpResult<List<ServerApi.TtsPlugin.Value>>>(ServerApi.TtsPlugin.METHOD, true) {
                        @Override
                        public void onFailure(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> value, Throwable error) {
                            handleFailureResponse(statusCode, value, error);
                        }

                        @Override
                        public void onSuccess(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> value) {
                            handleSuccessResponse(statusCode, value);
                        }

                        public void handleSuccessResponse(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response) {
                            if (response == null || response.value == null || response.value.size() < 1) {
                                Log.e("TtsPluginDownloadHelper", "getFileListAndDownload() onSuccess() Response Is Not Valid! response: " + response
                                        + " getRawData:" + getRawData());
                                // An empty reply also cancels the delayed mobile prompt, so no
                                // prompt appears without a size.
                                messageHandler.removeMessages(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
                                retryOrFinish(false);
                                return;
                            }
                            Log.d("test", "getFileListAndDownload onSuccess() " + System.currentTimeMillis());
                            int size = response.value.size();
                            ServerApi.TtsPlugin.Value plugin = null;
                            ServerApi.TtsPlugin.Value voice = null;
                            for (int i = 0; i < size; i++) {
                                ServerApi.TtsPlugin.Value value = response.value.get(i);
                                if (value.type == 2) { //type为2表示插件文件
                                    plugin = value;
                                } else if (value.type == 1) {
                                    voice = value;
                                }
                            }
                            // Adds both sizes and counts a missing entry as 0, e.g. a plugin of
                            // 3000000 and a voice of 2000000 give 5000000.
                            pluginSize = (plugin == null ? 0 : plugin.size) + (voice == null ? 0 : voice.size);
                            if (!(plugin == null && voice == null) && pluginSize > 0) {
                                try {
                                    //将插件下载信息传给后台Service
                                    if (ebookService != null)
                                        ebookService.setPluginDownloadInfo(getRawData());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                // Starts only if the user has already agreed and the network
                                // permits it; otherwise it pulls the delayed prompt forward so it
                                // shows with the known size.
                                if (downloadState == STATE_SHOULD_DOWNLOAD) {
                                    if (networkType == NetworkManager.NetworkType.WIFI || mobileDownloadAllowed) {
                                        startDownload();
                                    }
                                } else if (messageHandler.hasMessages(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG)) {
                                    messageHandler.removeMessages(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
                                    messageHandler.sendEmptyMessage(MSG_SHOW_MOBILE_DOWNLOAD_DIALOG);
                                }
                                // A valid reply ends the retry sequence, so the next failure
                                // starts counting from zero again.
                                retryCount = 0;
                            } else {
                                retryOrFinish(false);
                            }
                        }

                        public void handleFailureResponse(int statusCode, HttpResult<List<ServerApi.TtsPlugin.Value>> response, Throwable e) {
                            Log.d("TtsPluginDownloadHelper", "getFileListAndDownload onFailure ", e);
                            retryOrFinish(false);
                        }

                        @Override
                        public void getParams(RequestParams params) {
                            // After destroySafely the context is null and the request is sent
                            // without version parameters.
                            if (context != null) {
                                SharedPreferences sp = context.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                                params.put("sdk_version", sp.getInt("preference_sdk_version", 0));
                                params.put("voice_version", sp.getInt("preference_voice_version", 0));
                            }
                        }

                        @Override
                        public AsyncHttpClient getAsyncHttpClient() {
                            return httpClientManager.getUserSyncClient();
                        }

                        @Override
                        public String getUrl() {
                            return ServerApi.TtsPlugin.getUrl();
                        }
                    }.doRequest();
                    return null;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    return runFetchRequest(params);
                }
            }.execute();
        } else {
            startDownload();
        }
    }

    /**
     * 重试或着把下载过程停止
     *
     * @param forceFinish 为true时不再重试
     */
    private void retryOrFinish(boolean forceFinish) {
        if (retryCount <= 3 && !forceFinish) {
            retryCount++;
            messageHandler.sendEmptyMessageDelayed(MSG_GET_FILE_LIST_AND_DOWNLOAD, 200);
        } else if (networkType == NetworkManager.NetworkType.NONE) {
            if (!messageHandler.hasMessages(MSG_SHOW_NO_NETWORK_TOAST)) {
                messageHandler.sendEmptyMessage(MSG_SHOW_NO_NETWORK_TOAST);
            }
            resetFlags();
        } else {
            // Sent only when a prompt or download had been started, not for a flow that
            // was already reset.
            if (downloadState != STATE_RESET) {
                TtsUtils.sendEventToForeground(TtsBackgroundDownloader.SHOW_DOWNLOAD_FAIL_DIALOG);
            }
            // Any other network, null included, ends the flow in full so prepareDownload can start
            // again.
            resetDownloadState();
        }
    }

    /**
     * Publishes the start state and picks the mobile variant when consent was given; the download
     * itself is left to whichever component receives that state.
     */
    private void startDownload() {
        downloadState = STATE_SHOULD_DOWNLOAD;
        if (mobileDownloadAllowed) {
            TtsUtils.sendDownloadState(TtsUtils.DownloadState.START_DOWNLOAD_IN_MOBILE);
        } else {
            TtsUtils.sendDownloadState(TtsUtils.DownloadState.START_DOWNLOAD);
        }
    }

    /**
     * Full reset back to the idle state, including consent, size and retry count.
     */
    private void resetDownloadState() {
        downloadState = STATE_RESET;//一旦结束，非下载状态，重置
        mobileDownloadAllowed = false;
        pluginSize = 0;
        retryCount = 0;
    }

    /**
     * Same as resetDownloadState except that downloadState is kept, for the no-network path, where
     * the notice's dismissal resets the state.
     */
    private void resetFlags() {
        mobileDownloadAllowed = false;
        pluginSize = 0;
        retryCount = 0;
    }

    /**
     * Stops all three listeners, tells the background downloader the reading screen has left, and
     * drops the context and the singleton, so queued messages do nothing and the next getInstance
     * builds a new instance.
     */
    public static void destroySafely() {
        if (null != instance) {
            instance.downloadStateListener.stopListening();
            instance.networkListener.stopListening();
            instance.downloadDialogListener.stopListening();
            TtsUtils.sendEventToBackground(TtsBackgroundDownloader.READING_ACTIVITY_EXIT);
            instance.context = null;
            instance = null;
        }
    }

    public static void onReadingActivityEnter() {
        TtsUtils.sendEventToBackground(TtsBackgroundDownloader.READING_ACTIVITY_ENTER);
    }

    public static void onReadingActivityExit() {
        TtsUtils.sendEventToBackground(TtsBackgroundDownloader.READING_ACTIVITY_EXIT);
    }

    /**
     * Works only while a context is set; after destroySafely the helper receives a null context.
     */
    public boolean handleNewIntent(Intent intent) {
        return TtsUtils.handleNewIntentAction(intent, context, colorProfile);
    }

    private static final void logDebug(String msg) {
    }

    private boolean menuVisible = true;

    public void onMenuShow() {
        menuVisible = true;
    }

    public void onMenuHide() {
        menuVisible = false;
    }
}
