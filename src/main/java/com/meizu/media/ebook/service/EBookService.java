/*
 * Background service that keeps account authentication, book downloads and text-to-speech state in
 * step with the system. Listeners started in onCreate and stopped in onDestroy react to
 * authentication results, network type changes, system account updates and unauthorized-request
 * events. They start or stop downloads, or request a new token. A token request fetches the token
 * on a new thread, authenticate hands it to the authority manager, and finishAuthentication asks
 * that manager to dispatch its state. Clients use EBookServiceBinder. After the last unbind,
 * MyHandler waits and stops the service once no download runs. TTS support exists only after
 * initTts succeeds.
 */
package com.meizu.media.ebook.service;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.oauth.MzAuthListener;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.media.ebook.Abase;
import com.meizu.media.ebook.EBookApplication;
import com.meizu.media.ebook.MSecurity;
import com.meizu.media.ebook.common.event.BackgroundEventListener;
import com.meizu.media.ebook.common.event.BackgroundStickyEventListener;
import com.meizu.media.ebook.common.event.MainThreadStickyEventListener;
import com.meizu.media.ebook.data.tts.SpeechDataRepository;
import com.meizu.media.ebook.dxplugin.PluginInitializer;
import com.meizu.media.ebook.dxplugin.PluginManager;
import com.meizu.media.ebook.ebooklibrary.IReaderManager;
import com.meizu.media.ebook.ebooklibrary.IReaderPlayerControl;
import com.meizu.media.ebook.event.NetworkEvent;
import com.meizu.media.ebook.event.RequestUnauthorized;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookNoteManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.DangDangBookDownloadManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.NetworkManager.NetworkType;
import com.meizu.media.ebook.receiver.PushMessageReceiver;
import com.meizu.media.ebook.tts.DownloadNotificationManager;
import com.meizu.media.ebook.tts.TTSServiceHelper;
import com.meizu.media.ebook.tts.TtsBackgroundDownloader;
import com.meizu.media.ebook.tts.TtsPlayer;
import com.meizu.media.ebook.tts.TtsUtils;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.LogUtils;
import com.meizu.media.ebook.util.StatsUtils;

import dagger.Lazy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookService extends Service {
    private static final String TAG = EBookService.class.getSimpleName();

    /**
     * Last network type acted on, seeded in onCreate. Each NetworkEvent is compared with it, so
     * downloads change only when the type actually changes or the event forces an update.
     */
    private NetworkType networkType;
    /**
     * True while a token request or authenticate call is in progress. Read by clients through
     * isAuthenticating on the binder, and cleared in authenticate and in finishAuthentication.
     */
    private boolean authenticating;

    /**
     * Dagger Lazy wrappers: each manager is created on its first get() call, not when injected.
     */
    @Inject Lazy<NetworkManager> networkManager;
    @Inject Lazy<DownloadManager> downloadManager;

    @Inject Lazy<AuthorityManager> authorityManager;

    @Inject Lazy<BookShelfManager> bookShelfManager;
    @Inject Lazy<BookReadingManager> bookReadingManager;
    @Inject Lazy<BookContentManager> bookContentManager;
    @Inject Lazy<ChineseAllDownloadManager> chineseAllDownloadManager;
    @Inject Lazy<DangDangBookDownloadManager> dangDangBookDownloadManager;
    @Inject Lazy<AttendingManager> attendingManager;
    @Inject Lazy<CollectingManager> collectingManager;
    /**
     * Injected eagerly, unlike the managers above. The authentication listener calls onUserLogin
     * on it.
     */
    @Inject BookNoteManager bookNoteManager;
    /**
     * Previous authentication seen by authenticationListener. It is null until the first event and
     * is compared with each new one to detect login or user changes.
     */
    private AuthorityManager.FlymeAuthentication flymeAuthentication;

    private MzAuthenticator authenticator;
    /**
     * Whether an account of the watched type was present at the last account update. Seeded true
     * in onCreate when the authority manager already reports authentication.
     */
    private boolean flymeLoggedIn;

    /**
     * workerPool (5 threads) is handed to bookshelf record updates. singleThreadExecutor runs
     * bookshelf id uploads one at a time, in the order they were requested.
     */
    private ExecutorService workerPool;
    private ExecutorService singleThreadExecutor;

    private SharedPreferences preferences;
    private EBookServiceBinder binder = new EBookServiceBinder();
    /**
     * Handler created on the thread that constructs the service. It handles message -1 (delayed
     * stop check) and message 1 (repeating token request).
     */
    private Handler handler = new MyHandler();
    /**
     * True while no client is bound. The -1 stop check only stops the service while this holds, so
     * a bind during the delay cancels the stop.
     */
    private boolean stopWhenUnbound = true;

    private final Object lock = new Object();
    /**
     * Created by initTts once the reader plugins load. Every TTS binder method checks for null and
     * returns a default until then.
     */
    private TTSServiceHelper ttsServiceHelper;
    private TtsBackgroundDownloader ttsBackgroundDownloader;
    /**
     * Created on the first plugin-download intent in onStartCommand and stopped in onDestroy.
     */
    private TtsUtils.DownloadDialogEventListener downloadDialogEventListener;

    private MainThreadStickyEventListener<AuthorityManager.FlymeAuthentication> authenticationListener =
            new MainThreadStickyEventListener<AuthorityManager.FlymeAuthentication>() {

                @Override
                public void onEventMainThread(AuthorityManager.FlymeAuthentication authentication) {
                    // Refresh when no earlier result exists, when the authenticated flag flipped,
                    // or whenever the new result is authenticated. For example, two
                    // unauthenticated results in a row skip the refresh.
                    if(flymeAuthentication == null
                            || flymeAuthentication.isAuthenticated() != authentication.isAuthenticated()
                            || authentication.isAuthenticated()){
                        updateActivities();
                        bookNoteManager.onUserLogin();
                    }
                    // A different user id from the previous, non-default authentication clears the
                    // stored cart-check values. commit() writes them synchronously before the
                    // listener continues.
                    if(flymeAuthentication != null && flymeAuthentication != AuthorityManager.DEFAULT_AUTHENTICATION
                            && flymeAuthentication.getUserId() != authentication.getUserId()){
                        getApplicationContext().getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE)
                                .edit()
                                .putString("cart-check", null)
                                .putString("cart-check-uid", null)
                                .commit();
                    }
                    // Stored only after the comparisons above, because they need the previous
                    // value.
                    flymeAuthentication = authentication;
                    // Every authentication event empties this manager's download list, whatever
                    // the result.
                    if (dangDangBookDownloadManager != null && dangDangBookDownloadManager.get()
                            != null) {
                        dangDangBookDownloadManager.get().clearDownloadList();
                    }
                }
            };

    private BackgroundStickyEventListener<NetworkEvent> networkEventListener = new BackgroundStickyEventListener<NetworkEvent>() {
        @Override
        public void onEventBackgroundThread(NetworkEvent event) {
            // Only a changed type or a forced update reaches the branches below, so repeated
            // events of the same type do nothing.
            if (event.getNetworkType() != networkType || event.isForceUpdate()) {
                networkType = event.getNetworkType();

                // No network stops both managers and WIFI starts both. MOBILE stops one manager
                // fully and uses the other's mobile-specific stop.
                if (networkType == NetworkType.NONE) {
                    Log.d(TAG, "NETWORK TYPE IS NONE: STOP all download tasks");
                    chineseAllDownloadManager.get().stopAll();
                    dangDangBookDownloadManager.get().stopAll();
                } else if (networkType == NetworkType.WIFI) {
                    Log.d(TAG, "SWITCH TO WIFI NETWORK: START all download tasks");
                    chineseAllDownloadManager.get().startAll();
                    dangDangBookDownloadManager.get().startAll();
                } else if (networkType == NetworkType.MOBILE) {
                    EBookService.this.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
                    Log.d(TAG, "SWITCH TO MOBILE NETWORK : STOP all download tasks");
                    chineseAllDownloadManager.get().stopAll();
                    dangDangBookDownloadManager.get().stopAllInMobileNetwork();
                }
            }
        }
    };

    /**
     * The registration in onCreate passes updateImmediately as true, so this also runs once right
     * away with the current account list.
     */
    private OnAccountsUpdateListener accountsUpdateListener = new OnAccountsUpdateListener() {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            boolean loggedIn = false;
            Account account = null;
            if (accounts != null) {
                // Only the first account of the watched type counts. A null array or no match
                // means logged out.
                for (Account account1 : accounts) {
                    if ("com.meizu.account".equals(account1.type)) {
                        Log.d(TAG, "flyme name: " + account1.name);
                        loggedIn = true;
                        account = account1;
                        break;
                    }
                }
            }

            Log.d(TAG, "flyme login state: " + loggedIn);

            // Any update that finds no account invalidates reading activities, even when the state
            // did not change.
            if (!loggedIn) {
                bookReadingManager.get().invalidateActivities();
            }

            // On a state flip, a new login without authentication requests a token without
            // forcing. A logout that is still authenticated resets the stored user id to 0 and
            // invalidates.
            if (loggedIn != flymeLoggedIn) {
                flymeLoggedIn = loggedIn;

                if (flymeLoggedIn && !authorityManager.get().isFlymeAuthenticated()) {
                    LogUtils.d("authenticate");
                    requestAuthToken(false);
                } else if (!flymeLoggedIn && authorityManager.get().isFlymeAuthenticated()) {
                    LogUtils.d("invalidateFlyme");
                    EBookUtils.setUserId(0L);
                    authorityManager.get().invalidateFlyme();
                }
            } else {
                // State unchanged but still logged in: if the authority manager's uid no longer
                // matches the account name, the user switched accounts, so a forced token request
                // refreshes the user's data.
                if(loggedIn && account!=null && authorityManager!=null){
                    if(!TextUtils.equals(authorityManager.get().getUid(),account.name)){
                        flymeLoggedIn = loggedIn;
                        LogUtils.d("登录用户发生改变,刷新用户数据");
                        requestAuthToken(true);
                    }
                }
            }
        }
    };

    /**
     * Ignored while an authentication is already running, so a burst of unauthorized events does
     * not start parallel token requests. Logged out invalidates; logged in forces a new token.
     */
    private BackgroundEventListener<RequestUnauthorized> unauthorizedListener = new BackgroundEventListener<RequestUnauthorized>() {
        @Override
        public void onEventBackgroundThread(RequestUnauthorized event) {
            if(!authorityManager.get().isFlymeAuthenticating()){
                Log.d(TAG, "unauthorized request: " + event.getUrl());
                if(!authorityManager.get().isLogin()){
                    authorityManager.get().invalidateFlyme();
                }else{
                    Log.d(TAG, "flyme logged in but token error");
                    requestAuthToken(true);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // Injection must happen before anything else uses the Lazy fields, which are null until
        // inject(this) runs.
        super.onCreate();
        ((EBookApplication) getApplication()).getEBookComponent().inject(this);

        authenticator = new MzAuthenticator(getApplicationContext(), "basic");
        preferences = getSharedPreferences("com.meizu.media.ebook.ebook_state_preference", Context.MODE_PRIVATE);
        // Push registration happens only after the user confirmed permissions, and only when no
        // push id exists yet.
        if(preferences.getBoolean("permission_confirmed", false) && TextUtils.isEmpty(PushManager.getPushId(this))){
            PushManager.register(getApplicationContext(), "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        }

        // State is seeded before the listeners start, so the first network and account events
        // compare against real values.
        networkType = networkManager.get().getNetworkType();
        if(authorityManager.get().isFlymeAuthenticated()){
            flymeLoggedIn = true;
        }

        networkEventListener.startListening();

        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // The account listener is registered only when GET_ACCOUNTS is granted. Without it,
        // account changes go unwatched for the whole life of the service.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            accountManager.addOnAccountsUpdatedListener(accountsUpdateListener, null, true);
        }
        unauthorizedListener.startListening();

        authenticationListener.startListening();

        attendingManager.get().startWork();
        collectingManager.get().startWork();

        workerPool = Executors.newFixedThreadPool(5);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate and onStartCommand set up: TTS helper, dialog listener, event
        // listeners, background work and the account listener.
        super.onDestroy();
        if (ttsServiceHelper != null) {
            ttsServiceHelper.onDestroy();
        }
        if (downloadDialogEventListener != null) {
            downloadDialogEventListener.stopListening();
        }

        bookContentManager.get().clearCachedContents();

        authenticationListener.stopListening();

        networkEventListener.stopListening();
        unauthorizedListener.stopListening();

        attendingManager.get().stopWork();
        collectingManager.get().stopWork();

        chineseAllDownloadManager.get().removeBookListener();

        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        accountManager.removeOnAccountsUpdatedListener(accountsUpdateListener);

        // shutdown() lets queued tasks finish but rejects new ones.
        workerPool.shutdown();
        singleThreadExecutor.shutdown();
    }

    /**
     * Synchronized on the service, so concurrent callers set the flag and spawn their thread one
     * at a time. Each call still starts its own token fetch. force is passed both to getAuthToken
     * and to authenticate.
     */
    synchronized private void requestAuthToken(final boolean force) {
        authenticating = true;

        LogUtils.d("authenticate force:"+force);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An intent or error result goes straight to finishAuthentication. A token goes to
                // authenticate in an AsyncTask.
                authenticator.getAuthToken(force, new MzAuthListener() {
                    @Override
                    public void onHandleIntent(Intent intent) {
                        Log.d(TAG, "get token intent " + intent);
                        finishAuthentication();
                    }

                    @Override
                    public void onError(String s) {
                        Log.d(TAG, "get token error: " + s);
                        finishAuthentication();
                    }

                    @Override
                    public void onSuccess(final String token) {
                        // Normal completion does not call finishAuthentication, because
                        // authenticate clears the flag itself. Only a cancelled task reaches
                        // finishAuthentication here.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                authenticate(token, force);
                                return null;
                            }

                            @Override
                            protected void onCancelled() {
                                finishAuthentication();
                            }
                        }.execute();
                    }
                });
            }
        }).start();
    }

    /**
     * Blocks while flymeAuthenticate runs, then reports the resulting state. The binder also calls
     * it directly with force false, on the caller's thread.
     */
    public boolean authenticate(String token,boolean force) {
        authenticating = true;
        authorityManager.get().flymeAuthenticate(token, force);

        authenticating = false;
        return authorityManager.get().isFlymeAuthenticated();
    }

    /**
     * Clears the flag at once, then asks the authority manager to dispatch its authentication
     * state on a separate thread.
     */
    private void finishAuthentication(){
        authenticating = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("authenticateFinish");
                authorityManager.get().flymeDispatchAuthentication();
            }
        }).start();
    }

    private void updateBookshelfRecord() {
        // The pool is passed in, so the manager can spread the work over the five worker threads.
        bookShelfManager.get().updateBookshelfRecord(workerPool);
    }

    private void uploadBookshelfIds() {
        // Queued on the single-thread executor, so overlapping requests upload one after another
        // instead of concurrently.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                bookShelfManager.get().uploadBookshelfIds(true);
            }
        });
    }

    private void uploadReadProgress() {
        bookReadingManager.get().recordReading();
    }

    private void updateActivities() {
        // Does nothing unless permissions were confirmed and the user is authenticated.
        if(preferences.getBoolean("permission_confirmed", false) && authorityManager.get().isFlymeAuthenticated()){
            bookReadingManager.get().getActivities();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Marks the service as bound and cancels any pending stop check.
        stopWhenUnbound = false;
        handler.removeMessages(-1);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        super.onRebind(intent);
        handler.removeMessages(-1);
        stopWhenUnbound = false;
    }

    /**
     * Returning true makes the system call onRebind for later binds. A stop check is scheduled 3 ×
     * 60 × 1000 = 180000 ms (three minutes) later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        super.onUnbind(intent);
        stopWhenUnbound = true;
        handler.sendEmptyMessageDelayed(-1, 3 * 60 * 1000);
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved");
        // When the app's task is removed, download notifications are cancelled and pending push
        // notifications are saved.
        DownloadNotificationManager.cancelAllDownloadNotification(this);
        PushMessageReceiver.saveNotifications(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start intent goes to the TTS helper first, when one exists.
        if (ttsServiceHelper != null) {
            ttsServiceHelper.onStartCommand(intent, flags, startId);
        }

        if (TtsUtils.isPluginDownloadAction(intent)) {
            // The dialog listener is created on the first plugin-download intent and reused after
            // that.
            if (downloadDialogEventListener == null) {
                downloadDialogEventListener = new TtsUtils.DownloadDialogEventListener(this, null);
                downloadDialogEventListener.startListening();
            }
            switch (intent.getAction()) {
                case "action_continue_download_in_mobile": {
                    TtsUtils.showContinueDownloadMobileDialog(EBookService.this, null);
                }
                break;
                case "action_show_plugin_download_progress":
                    // Missing extras default to 0. For example, progress 40, written 4000 and
                    // total 10000 are wrapped in a state object and passed straight to the
                    // listener's handler.
                    int value = intent.getIntExtra("progress", 0);
                    long written = intent.getLongExtra("written_size", 0);
                    long total = intent.getLongExtra("total_size", 0);
                    downloadDialogEventListener.onEventMainThread(new TtsBackgroundDownloader.BackgroundDownloadState(1, value, written, total, 2));
                    break;
                case "action_retry_download": {
                    TtsUtils.sendDownloadState(TtsUtils.DownloadState.CHECK_NETWORK_AND_START_DOWNLOAD);
                    StatsUtils.onRetryDownloadPlugin();
                }
                break;
            }
        } else if (intent != null && "user_cancel_download".equals(intent.getAction())) {
            TtsUtils.sendDownloadState(TtsUtils.DownloadState.USER_CANCEL_DOWNLOAD);
        }
        // The start mode is left to the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 requests a token and then reschedules itself every 5 seconds.
                // removeMessages first drops any pending copy, so at most one repeat is queued.
                case 1:
                    requestAuthToken(false);
                    removeMessages(1);
                    sendEmptyMessageDelayed(1, 5 * 1000);
                    break;
                case -1:
                    // Stop the service once no download is running; otherwise check again later.
                    if (downloadManager.get().hasTaskRunning() || chineseAllDownloadManager.get().isDownloading()) {
                        // While downloads run, the check repeats every 5000 ms. A bind in the
                        // meantime removes the pending message and ends the loop.
                        sendEmptyMessageDelayed(-1, 5000);
                    } else if (stopWhenUnbound) {
                        EBookService.this.stopSelf();
                    }
                    break;
            }
        }
    }

    /**
     * Binder handed to clients in onBind. Each method delegates to the service or to the TTS
     * helper.
     */
    public class EBookServiceBinder extends IEBookService.Stub {
        @Override
        public String greet(String who) throws RemoteException {
            Log.d(TAG, "service greet call: " + who);
            return "Hello world! -- " + who;
        }

        @Override
        public boolean authenticate(String token) throws RemoteException {
            // Blocks the caller until the authority manager finishes, and always uses force false.
            return EBookService.this.authenticate(token,false);
        }

        @Override
        public void tryAuthenticate(boolean force) throws RemoteException {
            // Returns at once; the token fetch runs on its own thread.
            EBookService.this.requestAuthToken(force);
        }

        @Override
        public void updateActivities() throws RemoteException {
            EBookService.this.updateActivities();
        }

        @Override
        public void updateBookshelfRecord() throws RemoteException {
            EBookService.this.updateBookshelfRecord();
        }

        @Override
        public void uploadBookshelfIds() throws RemoteException {
            EBookService.this.uploadBookshelfIds();
        }

        @Override
        public void uploadReadProgress() throws RemoteException {
            EBookService.this.uploadReadProgress();
        }

        @Override
        public boolean isAuthenticating() throws RemoteException {
            return EBookService.this.authenticating;
        }

        @Override
        public void stopService() {
            // Sets the stop flag and posts an immediate stop check. The check still waits while
            // downloads run.
            EBookService.this.stopWhenUnbound = true;
            EBookService.this.handler.sendEmptyMessage(-1);
        }

        @Override
        public MediaSessionCompat.Token getSessionToken() throws RemoteException {
            return ttsServiceHelper != null ? ttsServiceHelper.getSessionToken() : null;
        }

        @Override
        public int getSpeechModel() throws RemoteException {
            // Speech getters return -1 while TTS is not initialized.
            return ttsServiceHelper != null ? ttsServiceHelper.getSpeeckModel() : -1;
        }

        @Override
        public void setSpeechModel(int model) throws RemoteException {
            if (ttsServiceHelper != null) {
                ttsServiceHelper.setSpeechModel(model);
            }
        }

        @Override
        public int getSpeechSpeed() throws RemoteException {
            return ttsServiceHelper != null ? ttsServiceHelper.getSpeechSpeed() : -1;
        }

        @Override
        public void setSpeechSpeed(int speed) throws RemoteException {
            if (ttsServiceHelper != null) {
                ttsServiceHelper.setSpeechSpeed(speed);
            }
        }

        @Override
        public boolean initTts(String config) throws RemoteException {
            JSONObject jsonObject = null;
            try {
                // If config is not valid JSON, jsonObject stays null. The credential keys are
                // added only after a successful parse.
                jsonObject = new JSONObject(config);

                jsonObject.put("AppId", MSecurity.getBaiduVoiceAppId(EBookService.this));
                jsonObject.put("ApiKey", MSecurity.getBaiduVoiceApiKey(EBookService.this));
                jsonObject.put("ApiSecrect", MSecurity.getBaiduVoiceApiSecretKey(EBookService.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Already initialized: only the player config is replaced. The method returns true
            // even when the helper has no player.
            if (ttsServiceHelper != null) {
                if (ttsServiceHelper.getPlayer() != null) {
                    ttsServiceHelper.getPlayer().setConfig(jsonObject);
                }
                return true;
            } else {
                // First call: plugins are loaded, and the helper and player are created only if
                // both reader interfaces come back. Otherwise it returns false, and a later call
                // tries again.
                PluginManager.getInstance(Abase.getContext()).initPlugins();
                IReaderManager readerManager = PluginInitializer.getInstance(Abase.getContext()).getIReaderManager();
                IReaderPlayerControl readerPlayerControl = PluginInitializer.getInstance(Abase.getContext()).getIReaderPlayerControl();
                if (readerManager != null && readerPlayerControl != null) {
                    ttsServiceHelper = new TTSServiceHelper(EBookService.this);
                    TtsPlayer mPlayer = new TtsPlayer(EBookService.this, jsonObject, SpeechDataRepository.getInstance());
                    mPlayer.setReaderManager(readerManager);
                    mPlayer.setReaderPlayer(readerPlayerControl);
                    ttsServiceHelper.onCreate(mPlayer);

                    return true;
                } else {
                    Log.e(TAG, "EBookService initTts() 获取IReaderManager或IReaderPlayerControl为空！！");
                    return false;
                }
            }
        }

        @Override
        public void setPluginDownloadInfo(String host) throws RemoteException {
            // The downloader instance is fetched once and kept for later calls.
            if (ttsBackgroundDownloader == null) {
                ttsBackgroundDownloader = TtsBackgroundDownloader.getInstance(EBookService.this);
            }
            ttsBackgroundDownloader.setDownloadInfo(host);
        }

        @Override
        public int getReadWordsPerMin() throws RemoteException {
            return ttsServiceHelper != null ? ttsServiceHelper.getReadWordsPerMin() : -1;
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            // Reports not playing while TTS is not initialized.
            return ttsServiceHelper != null ? ttsServiceHelper.isPlaying() : false;
        }
    }
}
