/*
 * Base activity for the reader's screens. It holds back startup behind a network-permission
 * dialog, binds a remote book service, and turns the start and stop callbacks into three abstract
 * hooks for subclasses. It runs an account sign-in flow: a caller's Runnable waits in one of two
 * pending slots until an AsyncTask passes the token to the bound service, then runs on the worker
 * thread or the main thread. It keeps a stack of action bar backgrounds that share one alpha
 * value. Its many start methods pack arguments under string keys and either put a fragment into
 * R.id.container or fire an Intent by action string.
 */
package com.meizu.media.ebook;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.meizu.account.oauth.MzAuthListener;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.app.PermissionDialogBuilder;
import com.meizu.media.ebook.activity.SearchActivity;
import com.meizu.media.ebook.activity.SearchExternalActivity;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.ServerConfigManager;
import com.meizu.media.ebook.common.ThirdCategoryParam;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.controller.ActionBarController;
import com.meizu.media.ebook.controller.BookReadingController;
import com.meizu.media.ebook.controller.BookReadingControllerHelper;
import com.meizu.media.ebook.data.BookshelfRecord;
import com.meizu.media.ebook.fragment.AddReportFragment;
import com.meizu.media.ebook.fragment.AuthorDetailFragment;
import com.meizu.media.ebook.fragment.AutoDeductBookListFragment;
import com.meizu.media.ebook.fragment.BookDetailFragment;
import com.meizu.media.ebook.fragment.BooklistFragment;
import com.meizu.media.ebook.fragment.BuySucceedFragment;
import com.meizu.media.ebook.fragment.CancelBookAutoBuyFragment;
import com.meizu.media.ebook.fragment.CategoryDetailFragment;
import com.meizu.media.ebook.fragment.CategoryGroupListFragment;
import com.meizu.media.ebook.fragment.ChartFragmentNew;
import com.meizu.media.ebook.fragment.ChartGroupFragment;
import com.meizu.media.ebook.fragment.CollectedBookListFragment;
import com.meizu.media.ebook.fragment.CommentDetailFragment;
import com.meizu.media.ebook.fragment.CommentListFragment;
import com.meizu.media.ebook.fragment.FreeLimitFragment;
import com.meizu.media.ebook.fragment.FreeLimitTopicFragment;
import com.meizu.media.ebook.fragment.FullCutBookListFragment;
import com.meizu.media.ebook.fragment.LocalImportFragment;
import com.meizu.media.ebook.fragment.MainFragment;
import com.meizu.media.ebook.fragment.SearchContentFragment;
import com.meizu.media.ebook.fragment.SettingsFragment;
import com.meizu.media.ebook.fragment.SpecialPriceFragment;
import com.meizu.media.ebook.fragment.SpecialPriceTopicFragment;
import com.meizu.media.ebook.fragment.SubjectHistoryFragment;
import com.meizu.media.ebook.fragment.UpdateNotificationFragment;
import com.meizu.media.ebook.fragment.UserActivityFragment;
import com.meizu.media.ebook.fragment.UserCenterFragment;
import com.meizu.media.ebook.fragment.UserChoiceSettingFragment;
import com.meizu.media.ebook.fragment.UserCouponFragment;
import com.meizu.media.ebook.fragment.UserFavoriteFragment;
import com.meizu.media.ebook.fragment.UserMessageFragment;
import com.meizu.media.ebook.fragment.UserPurchasedFragment;
import com.meizu.media.ebook.fragment.WriteCommentFragment;
import com.meizu.media.ebook.model.AttendingManager;
import com.meizu.media.ebook.model.AuthorityManager;
import com.meizu.media.ebook.model.BookContentManager;
import com.meizu.media.ebook.model.BookReadingManager;
import com.meizu.media.ebook.model.BookShelfManager;
import com.meizu.media.ebook.model.ChineseAllDownloadManager;
import com.meizu.media.ebook.model.CollectingManager;
import com.meizu.media.ebook.model.CommentManager;
import com.meizu.media.ebook.model.CommentPraiseManager;
import com.meizu.media.ebook.model.DownloadManager;
import com.meizu.media.ebook.model.HttpClientManager;
import com.meizu.media.ebook.model.MessageManager;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.service.IEBookService;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.update.component.MzUpdateComponentTracker;

import dagger.Lazy;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import hugo.weaving.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.txt.TxtChapter;

/**
 * Subclasses supply the three network-permission hooks and a layout with R.id.container. Through
 * ActionBarController and BookReadingController, fragments can change the bar and open books
 * without knowing the concrete activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActionBarController, BookReadingController {
    /**
     * Each manager is injected as a dagger Lazy, so it is only built on the first get(). The
     * getters below call get() every time and receive that same instance.
     */
    @Inject
    Lazy<AuthorityManager> authorityManager;
    @Inject
    Lazy<BookReadingManager> bookReadingManager;
    @Inject
    Lazy<HttpClientManager> httpClientManager;
    @Inject
    Lazy<BookReadingControllerHelper> bookReadingControllerHelper;
    @Inject
    Lazy<BookShelfManager> bookShelfManager;
    @Inject
    Lazy<BookContentManager> bookContentManager;
    @Inject
    Lazy<NetworkManager> networkManager;
    @Inject
    Lazy<AttendingManager> attendingManager;
    @Inject
    Lazy<CollectingManager> collectingManager;
    @Inject
    Lazy<ChineseAllDownloadManager> chineseAllDownloadManager;
    @Inject
    Lazy<DownloadManager> downloadManager;
    @Inject
    Lazy<CommentManager> commentManager;
    @Inject
    Lazy<CommentPraiseManager> commentPraiseManager;
    @Inject
    Lazy<MessageManager> messageManager;
    /**
     * Injected directly rather than through Lazy, so it is built during the inject call in
     * onCreate.
     */
    @Inject
    protected ServerConfigManager mServerConfigManager;

    /**
     * Request code 1 starts the account sign-in screen and is handled here. Codes 1123 and 1124
     * are passed on by onActivityResult to fragments found by their class-name tag.
     */
    public static final int REQUEST_CODE_FILEMANAGER = 1123;
    public static final int REQUEST_CODE_DOWNLOAD = 1124;
    public static final int REQUEST_CODE_FLYME = 1;

    private static final String logTag = BaseActivity.class.getSimpleName();

    /**
     * Loaded from the "permission_confirmed" preference and copied into
     * EBookUtils.sNetworkPermitted. startInternal and stopInternal do nothing while it is false.
     */
    protected boolean mNetworkPermitted;
    protected  SharedPreferences mPreference;
    /**
     * True between a startInternal that got past its guard and the matching stopInternal. It keeps
     * the start and stop hooks paired.
     */
    protected boolean mInternalStarted;
    /**
     * Bound once in createInternal and set back to null in onDestroy. Every caller here checks it
     * for null before making a remote call.
     */
    protected IEBookService mService;
    /**
     * Kept so that onDestroy can cancel a book-open task that is still running.
     */
    private AsyncTask bookOpenTask;
    /**
     * Built when the activity is constructed, so it posts to the main thread. onDestroy clears
     * every callback on it.
     */
    protected Handler mHandler = new Handler();
    private MzAuthenticator authenticator;
    /**
     * Holds one Runnable to run on the main thread after sign-in. A new request replaces it, and
     * an error or a completed PostAccountTask clears it.
     */
    private Runnable pendingAuthAction;
    /**
     * Holds one Runnable that PostAccountTask runs on its worker thread, right after the service
     * call, if sign-in then reports success.
     */
    private Runnable pendingBackgroundAction;
    /**
     * Shown by PostAccountTask.onPreExecute while the token is being sent. It is dismissed by
     * handleAuthResult or by onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Always the drawable currently on top of actionBarBackgrounds, and the target of every alpha
     * change.
     */
    protected Drawable mActionBarBG;
    /**
     * The bottom entry stays put: popActionBarBackground refuses to pop when only one entry is
     * left, and replaceActionBarBackground only pops when there are more.
     */
    private Stack<Drawable> actionBarBackgrounds = new Stack<>();
    /**
     * Alpha in the 0–255 range. It is written by both alpha setters and re-applied to every
     * background that is pushed or revealed.
     */
    private int actionBarAlpha = 255;

    //Main Fragment
    protected MainFragment mMainFragment;

    /**
     * Kept so that a new animated alpha change can cancel the one still running before it starts.
     */
    private ObjectAnimator actionBarAnimator;

    /**
     * Records the stats source from the incoming intent before the framework delivers it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        StatsUtils.setStatSource(this, intent);
        super.onNewIntent(intent);
    }

    /**
     * Resets the stats source with no intent each time the activity comes to the front.
     */
    @Override
    protected void onResume() {
        StatsUtils.setStatSource(this, null);
        super.onResume();
    }

    /**
     * Empty default that subclasses override to react to a new network type.
     */
    protected void onNetworkChanged(NetworkManager.NetworkType networkType) {

    }

    /**
     * Asks for network permission once, or skips that when the saved flag is set. On approval it
     * runs createInternal with permissionJustChanged true. On refusal it finishes the activity. If
     * the flag was already saved, it runs createInternal with false and lets onStart do the start.
     */
    @Override
    @DebugLog
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EBookApplication)getApplication()).getEBookComponent().inject(this);
        StatsUtils.setStatSource(this, null);
        this.mPreference = this.getSharedPreferences("com.meizu.media.ebook.ebook_state_preference",MODE_PRIVATE);
        // On a first run the key is missing, so the default false leads to the dialog.
        this.mNetworkPermitted = mPreference.getBoolean("permission_confirmed",false);
        EBookUtils.sNetworkPermitted = mNetworkPermitted;
        if(!mNetworkPermitted){
            PermissionDialogBuilder builder = new PermissionDialogBuilder(this);
            builder.setMessage(getString(R.string.ebook_permission_info));
            // The listener fires after onCreate has returned, so onStart has already called
            // startInternal and returned early because mNetworkPermitted was still false.
            builder.setOnPermissonListener(new PermissionDialogBuilder.OnPermissionClickListener() {
                @Override
                public void onPerMisssionClick(DialogInterface dialog, boolean isAlwaysAllow, boolean isOk) {

                    Log.d(logTag, "isAlwaysAllow: " + isAlwaysAllow + ", isOk: " + isOk);
                    if(isOk){
                        mNetworkPermitted = true;
                        EBookUtils.sNetworkPermitted = mNetworkPermitted;
                        // Without "always allow" the grant lives only in this instance and the
                        // static flag. The next activity reads false from the preference and shows
                        // the dialog again.
                        if(isAlwaysAllow){
                            mPreference.edit().putBoolean("permission_confirmed", mNetworkPermitted).apply();
                        }
                        // Statistics are set up only after the user agrees, before the subclass's
                        // create hook runs.
                        StatsUtils.init(getApplication());
                        StatsUtils.setUsageStatsProxy();
                        // Passing true makes createInternal call startInternal itself, because the
                        // onStart that already ran did not start anything.
                        createInternal(savedInstanceState, true);
                    }else{
                        // Refusing closes this screen; none of the create, start or stop hooks
                        // ever run for it.
                        finish();
                    }
                }
            });
            builder.show();
        }else{
            createInternal(savedInstanceState, false);
        }
        // Runs in both branches, even while the permission dialog is still open.
        EBookUtils.initImageLoader(getApplicationContext());
    }

    /**
     * Before permission is granted this call returns without effect; after approval the dialog
     * path starts things instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startInternal();
    }

    /**
     * Pairs with onStart. It does nothing unless startInternal actually ran.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.stopInternal();
    }

    /**
     * Binds the service at most once per instance and then calls the subclass create hook. When
     * permission was just granted it also starts, because onStart has already passed.
     */
    @DebugLog
    private void createInternal(Bundle savedInstanceState, boolean permissionJustChanged){
        Log.d(logTag, "create internal");
        if (mService == null) {
            this.mService = EBookUtils.bindEBookService(this);
        }
        createWithNetworkPermission(savedInstanceState, permissionJustChanged);
        if(permissionJustChanged){
            startInternal();
        }
    }

    /**
     * Runs only when permission is granted and only once per start, because mInternalStarted is
     * cleared again in stopInternal. The guard also stops the call from onCreate's dialog path and
     * the later onStart from both starting.
     */
    private void startInternal(){
        if(mNetworkPermitted && !mInternalStarted){
            Log.d(logTag, "start internal");
            // Only start once until the next stop.
            mInternalStarted = true;
            MzUpdateComponentTracker.onStart(BaseActivity.this);
            startWithNetworkPermission();
        }
    }

    /**
     * Runs on onStop while permission is granted and only if startInternal has run, so the next
     * onStart can start again.
     */
    private void stopInternal() {
        if(mNetworkPermitted && mInternalStarted) {
            Log.d(logTag, "stop internal");
            mInternalStarted = false;
            MzUpdateComponentTracker.onStop(BaseActivity.this);
            stopWithNetworkPermission();
        }
    }

    /**
     * Called once, from createInternal, after the service binding has been requested.
     * permissionJustChanged tells a subclass that the dialog has just been accepted.
     */
    protected abstract void createWithNetworkPermission(Bundle savedInstanceState, boolean permissionJustChanged);
    /**
     * Called from startInternal at most once per start/stop cycle; a call to
     * stopWithNetworkPermission always comes before the next one.
     */
    protected abstract void startWithNetworkPermission();
    protected abstract void stopWithNetworkPermission();

    /**
     * Releases the service binding, cancels the book-open and sign-in tasks, drops queued handler
     * callbacks and closes the loading dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mService != null) {
            try {
                // A failed remote call is only logged, so the unbind and the nulling of mService
                // below still run.
                mService.greet("TEST END");
            } catch (RemoteException e) {
                Log.d(logTag, "remote call error, " + e);
            }
            EBookUtils.unbindEBookService(this);
            mService = null;
        }

        if(bookOpenTask != null) {
            bookOpenTask.cancel(true);
        }
        // Also drops a book-open Runnable that startBookReadingActivityMZBook has posted but that
        // has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        // A cancelled AsyncTask skips onPostExecute, so handleAuthResult does not run and the
        // pending main-thread action is not executed.
        if(authTask != null) {
            authTask.cancel(true);
        }

        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        EBookUtils.watch(this, this);
    }

    /**
     * The toolbar's home button acts like the back key. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Request code 1 resumes sign-in. The file-manager and download codes are forwarded to the
     * fragment tagged with its class name. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

       switch(requestCode) {
           case REQUEST_CODE_FLYME:
               // After the user finishes the screen that onHandleIntent launched, the token is
               // requested again. Other result codes stop here, and the pending actions are left
               // in their slots.
               if(resultCode == Activity.RESULT_OK) {
                   getAuthToken();
               }
               break;
           case REQUEST_CODE_FILEMANAGER:
               // The tag is the simple class name that startFragmentReplace and
               // startFragmentInStack assign. If no such fragment is attached, the result is
               // dropped.
               Fragment fragment = getSupportFragmentManager().findFragmentByTag(LocalImportFragment.class.getSimpleName());
               if(fragment != null) {
                   fragment.onActivityResult(requestCode, resultCode, data);
               }
               break;
           case REQUEST_CODE_DOWNLOAD:
               fragment = getSupportFragmentManager().findFragmentByTag(BookDetailFragment.class.getSimpleName());
               if(fragment != null) {
                   fragment.onActivityResult(requestCode, resultCode, data);
               }
               break;
           default:
               super.onActivityResult(requestCode, resultCode, data);
               break;
       }
    }

    /**
     * Creates the authenticator on first use with the application context and the "basic" scope,
     * then reuses it. Its listener either launches a sign-in screen with request code 1, reports
     * failure and clears both pending slots, or hands the token to a new PostAccountTask.
     */
    protected void getAuthToken() {
        if(authenticator == null) {
            authenticator = new MzAuthenticator(this.getApplicationContext(),
                    "basic");
        }
        authenticator.getAuthToken(false, new MzAuthListener() {
            @Override
            public void onHandleIntent(Intent intent) {
                startActivityForResult(intent, REQUEST_CODE_FLYME);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(BaseActivity.this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
                pendingAuthAction = null;
                pendingBackgroundAction = null;
            }

            @Override
            public void onSuccess(String token) {
                // Holds the activity only through a WeakReference, so a task still running after
                // the activity closes does not keep it in memory.
                authTask = new PostAccountTask(new WeakReference<>(BaseActivity.this));
                authTask.execute(token);
            }
        });
    }

    /**
     * Public name for getAuthToken, used by every request method below.
     */
    public void authenticate() {
        getAuthToken();
    }

    /**
     * Asks the remote service. It returns false when the service is not bound or when the call
     * throws.
     */
    public boolean isAuthenticating() {
        if(this.mService != null) {
            try {
                return mService.isAuthenticating();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs the action at once if already signed in. Otherwise it puts the action in the
     * main-thread slot, replacing any earlier one, and starts sign-in even when there is no
     * network.
     */
    public void requsetAutheticatedActionWithoutCheckNetwork(Runnable runnable) {
        if(authorityManager.get().isFlymeAuthenticated()) {
            runnable.run();
            return;
        }
        this.pendingAuthAction = runnable;
        authenticate();
    }

    /**
     * Shows the no-network dialog by default.
     */
    public void requestAutheticatedAction(Runnable runnable) {
        requestAutheticatedAction(runnable, true);
    }

    /**
     * Only NetworkType.NONE stops the request here; UNKNOWN passes, unlike in isNetworkAvailable.
     * With no network the runnable is dropped, not kept for later.
     */
    public void requestAutheticatedAction(Runnable runnable, boolean showErrorDlg) {
        if(networkManager.get().getNetworkType() == NetworkManager.NetworkType.NONE) {
            if(showErrorDlg) {
                EBookUtils.showNetworkNotAvailable(this);
            }
            return;
        }
        if(authorityManager.get().isFlymeAuthenticated()) {
            runnable.run();
            return;
        }
        this.pendingAuthAction = runnable;
        authenticate();
    }

    /**
     * When already signed in, the action runs right away on the caller's thread. Otherwise it
     * later runs on PostAccountTask's worker thread, not the main thread. The no-network dialog
     * always shows here.
     */
    public void requestAutheticatedBackgrounAction(Runnable runnable) {
        if(networkManager.get().getNetworkType() == NetworkManager.NetworkType.NONE) {
            EBookUtils.showNetworkNotAvailable(this);
            return;
        }
        if(authorityManager.get().isFlymeAuthenticated()) {
            runnable.run();
            return;
        }
        this.pendingBackgroundAction = runnable;
        authenticate();
    }

    /**
     * Shows the no-network dialog by default.
     */
    public boolean requestAuthenticate() {
        return requestAuthenticate(true);
    }

    /**
     * Clears both pending slots first, so a plain sign-in request cancels any parked action. It
     * returns true only when already signed in. false means either no network or that sign-in has
     * just been started.
     */
    public boolean requestAuthenticate(boolean showErrorDlg) {
        pendingAuthAction = null;
        pendingBackgroundAction = null;
        if(networkManager.get().getNetworkType() == NetworkManager.NetworkType.NONE) {
            if(showErrorDlg) {
                EBookUtils.showNetworkNotAvailable(this);
            }
            return false;
        }
        if(authorityManager.get().isFlymeAuthenticated()) {
            return true;
        }
        authenticate();
        return false;
    }

    /**
     * Sends the token to the remote service off the main thread, runs the parked background action
     * there, then runs the parked main-thread action in onPostExecute. Each step re-reads the weak
     * reference and stops if the activity is gone.
     */
    static class PostAccountTask extends AsyncTask<String, Void, Void> {
        WeakReference<BaseActivity> activityRef;
        public PostAccountTask(WeakReference<BaseActivity> activityRef) {
            this.activityRef = activityRef;
        }
        @Override
        protected void onPreExecute() {
            BaseActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            // The dialog can be cancelled, and cancelling it cancels this task. handleAuthResult
            // then never runs, so the dialog is not dismissed a second time.
            activity.loadingDialog = LoadingDialog.show(activity, null,
                    activity.getString(R.string.authenticating), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            PostAccountTask.this.cancel(true);
                        }
                    });

        }

        @Override
        protected Void doInBackground(String... params) {
            return authenticateAccount(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleAuthResult(result);
        }

        /**
         * Needs exactly one token; any other count returns at once. The result is always null
         * because the task's only output is the side effects on the activity.
         */
        protected Void authenticateAccount(String... params) {
            if(params.length != 1) {
                return null;
            }
            String token = params[0];
            BaseActivity activity = activityRef.get();
            if(activity == null) {
                return null;
            }
            if(activity.mService == null) {
                return null;
            }
            try {
                // Blocking remote call; the sign-in status is read back from the authority manager
                // below, not taken from this call.
                activity.mService.authenticate(token);
                StatsUtils.reportAuthorizate();
                // The status is checked again because the remote call may return without the user
                // being signed in. In that case the action is skipped.
                if (activity.pendingBackgroundAction != null &&
                        activity.authorityManager.get().isFlymeAuthenticated()) {
                    activity.pendingBackgroundAction.run();
                }

            } catch (RemoteException e) {
                Log.d(logTag, "authenticate error: " + e);
            }

            // Cleared after the try block, so a RemoteException also discards the parked
            // background action.
            activity.pendingBackgroundAction = null;

            return null;
        }

        /**
         * Runs on the main thread after doInBackground. It closes the dialog only while the
         * activity is still alive, runs the main-thread action if now signed in, then clears the
         * slot and the task field.
         */
        protected void handleAuthResult(Void result) {
            BaseActivity activity = activityRef.get();
            if(activity == null) {
                return;
            }
            if (activity.loadingDialog != null) {
                if (!activity.isDestroyed() && !activity.isFinishing() ) {
                    activity.loadingDialog.dismiss();
                }
            }
            if (activity.pendingAuthAction != null &&
                    activity.authorityManager.get().isFlymeAuthenticated()) {
                activity.pendingAuthAction.run();
            }
            // Cleared whether or not the action ran, so a failed sign-in does not leave a stale
            // action for a later sign-in.
            activity.pendingAuthAction = null;
            // Nulling the field leaves onDestroy nothing to cancel once the flow has finished.
            activity.authTask = null;
        }
    }

    /**
     * Set in onSuccess and cleared in handleAuthResult. onDestroy cancels it if it is still set.
     */
    private AsyncTask<String, Void, Void> authTask = null;

    /**
     * Null before createInternal has bound the service and after onDestroy.
     */
    public IEBookService getEBookService() {
        return this.mService;
    }

    /**
     * Each of these getters builds the Lazy instance on its first call and returns the same one
     * afterwards.
     */
    public BookReadingManager getBookReadingManager() {
        return this.bookReadingManager.get();
    }

    public ChineseAllDownloadManager getChineseAllDownloadManager() {
        return this.chineseAllDownloadManager.get();
    }

    public DownloadManager getDownloadManager() {
        return this.downloadManager.get();
    }
    public CommentPraiseManager getCommentPraiseManager() {
        return this.commentPraiseManager.get();
    }
    public CommentManager getCommentManager() {
        return this.commentManager.get();
    }

    public MessageManager getMessageManager() {
        return this.messageManager.get();
    }

    public BookContentManager getBookContentManager() {
        return this.bookContentManager.get();
    }

    public NetworkManager getNetworkManager() {
        return this.networkManager.get();
    }

    public HttpClientManager getHttpClientManager() {
        return this.httpClientManager.get();
    }

    public AuthorityManager getAuthorityManager() {
        return this.authorityManager.get();
    }

    public BookShelfManager getBookShelfManager() {
        return this.bookShelfManager.get();
    }

    public AttendingManager getAttendingManager() {
        return this.attendingManager.get();
    }

    public CollectingManager getCollectingManager() {
        return this.collectingManager.get();
    }

    /**
     * Alpha is a fraction turned into 0–255 by truncation, so 0.5 becomes 127 and 1.0 becomes 255.
     * With animation, any running animator is cancelled, and the new one fades the drawable from
     * its current alpha to the target. A background must have been pushed first, since
     * mActionBarBG is used directly.
     */
    @Override
    public void setActionBarAlpha(float alpha, boolean animation) {
        actionBarAlpha = (int) (alpha * 255);
        if(animation) {
            if(actionBarAnimator != null) {
                actionBarAnimator.cancel();
            }
            // With a single value given, ObjectAnimator takes the drawable's current alpha as the
            // starting point.
            actionBarAnimator = ObjectAnimator.ofInt(mActionBarBG, "alpha", actionBarAlpha);
            actionBarAnimator.start();
            actionBarAnimator.setDuration(300);
        } else {
            mActionBarBG.setAlpha(actionBarAlpha);
        }
    }

    /**
     * Also overwrites the shared actionBarAlpha, so the next push or pop gives the background this
     * value too. For example, 0.4 becomes 102, and the title is drawn as white with alpha 102.
     * Nothing changes when the action_bar view is not a Toolbar.
     */
    @Override
    public void setActionBarTitleAlpha(float alpha) {
        this.actionBarAlpha = (int)(alpha * 0xFF);
        View actionBar = findViewById(R.id.action_bar);
        if(actionBar != null && actionBar instanceof Toolbar) {
            ((Toolbar)actionBar).setTitleTextColor(Color.argb(actionBarAlpha, 255, 255, 255));
        }
    }
    /**
     * Swaps the top entry but never the bottom one. For example, [A] with replace(B) gives [A, B],
     * and [A, B] with replace(C) gives [A, C].
     */
    @Override
    public void replaceActionBarBackground(Drawable background) {
        if(actionBarBackgrounds.size() > 1) {
            actionBarBackgrounds.pop();
        }
        pushActionBarBackground(background);
    }

    /**
     * The new drawable takes the current alpha before it is attached, so a faded bar stays faded
     * after the swap.
     */
    @Override
    public void pushActionBarBackground(Drawable background) {
        this.actionBarBackgrounds.push(background);
        mActionBarBG = background;
        mActionBarBG.setAlpha(actionBarAlpha);
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setBackgroundDrawable(mActionBarBG);
        }
    }

    /**
     * With one entry left it returns null and changes nothing. Otherwise it removes and returns
     * the top, then shows the entry below with the current alpha.
     */
    @Override
    public Drawable popActionBarBackground() {
        if(actionBarBackgrounds.size() == 1) {
            return null;
        }
        Drawable background = actionBarBackgrounds.pop();
        mActionBarBG = actionBarBackgrounds.peek();
        mActionBarBG.setAlpha(actionBarAlpha);
        ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setBackgroundDrawable(mActionBarBG);
        }
        return background;
    }

    /**
     * The four reading overloads below pass this activity to the helper, which builds and starts
     * the reading screen.
     */
    @Override
    public void startBookReadingActivity(Bookmark bookmark) {
        bookReadingControllerHelper.get().startBookReadingActivity(this, bookmark);
    }

    @Override
    public void startBookReadingActivity(BookContentManager.Chapter chapter, ContextParam contextParam) {
        bookReadingControllerHelper.get().startBookReadingActivity(this, chapter, contextParam);
    }

    @Override
    public void startBookReadingActivity(TOCTree.Reference chapterRef) {
        bookReadingControllerHelper.get().startBookReadingActivity(this, chapterRef);
    }

    @Override
    public void startBookReadingActivity(TxtChapter txtChapter) {
        bookReadingControllerHelper.get().startBookReadingActivity(this, txtChapter);
    }

    /**
     * The worker thread only checks the record and the managers. It then posts to the main thread,
     * which opens the book as a bookshelf entry with source id 0, no catalog, no purchase, and the
     * CP and CP book id taken from the record.
     */
    @Override
    public void startBookReadingActivityMZBook(final BookshelfRecord record) {
        bookOpenTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                if(record != null && bookContentManager != null && bookContentManager.get() != null
                        && bookShelfManager != null  && bookShelfManager.get() != null
                        && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startBookReadingActivity(record.bookId, null, false,
                                    new ContextParam(ContextParam.EntryType.BOOKSHELF, 0l), CP.getCP(record.cpId), record.cpBookId);
                        }
                    });
                }
                return null;
            }
        };
        if(bookOpenTask != null) {
            // Each call builds a new cached thread pool to run this single task.
            bookOpenTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Local files skip the background step and go straight to the helper.
     */
    @Override
    public void startBookReadingActivityLocal(BookshelfRecord record) {
        bookReadingControllerHelper.get().startBookReadingActivityLocal(BaseActivity.this, record);
    }

    /**
     * Every remote-book overload ends here. It adds the current user id from the authority
     * manager. A null catalogId is passed on as is.
     */
    public void startBookReadingActivity(long bookId, @Nullable Long catalogId,
                                         boolean goPurchase, ContextParam contextParam, CP cp, String cpOrignalId) {
        bookReadingControllerHelper.get().startBookReadingActivity(this, bookId,
                catalogId, goPurchase, contextParam, cp, cpOrignalId, getAuthorityManager().getUid());
    }

    // Opens the book as a ChineseAll book with an empty cp book id.
    @Override
    public void startBookReadingActivity(long bookId, @Nullable Long catalogId,
                                         boolean goPurchase, ContextParam contextParam) {
        startBookReadingActivity(bookId, catalogId, goPurchase, contextParam, CP.CHINESEALL, "");
    }

    /**
     * The book is opened only if EBookUtils.checkCPIsOk accepts book.tip; otherwise nothing is
     * started from here.
     */
    public void startBookReadingActivity(ServerApi.Book book, @Nullable Long catalogId,
                                         boolean goPurchase, ContextParam contextParam) {
        if(EBookUtils.checkCPIsOk(book.tip, this)) {
            startBookReadingActivity(book.id, catalogId, goPurchase, contextParam, CP.getCP(book.cp_id), book.cpBookId);
        }
    }

    /**
     * Reports the click to stats before building the arguments. A null name becomes "", and scene
     * params are added only when both contextParam and its scene params are present. The fragment
     * always goes on the back stack.
     */
    protected void startBookDetailFragment(long bookId, String bookName, ContextParam contextParam, int categoryId, String categoryName) {
        StatsUtils.clickBook(bookId, categoryId, categoryName, contextParam);
        Bundle args = new Bundle();
        args.putLong("book_detail.id", bookId);
        if (bookName == null) {
            bookName = "";
        }
        args.putString("book_detail.name", bookName);
        if (contextParam != null) {
            args.putParcelable("argument_context_param", contextParam);
            if (contextParam.getSceneParams() != null) {
                args.putSerializable("scene_params", contextParam.getSceneParams());
            }
        }
        this.startFragmentReplace(BookDetailFragment.class, args, true);
    }

    /**
     * Uses the book's root category id and category name for the stats click.
     */
    protected void startBookDetailFragment(ServerApi.Book book, ContextParam contextParam) {
        startBookDetailFragment(book.id, book.name, contextParam, book.rootCategoryId, book.category);
    }

    /**
     * Passes no scene params.
     */
    public void startBookDetailActivity(ServerApi.Book book, ContextParam contextParam, boolean replace) {
        startBookDetailActivity(book, contextParam, null, replace);
    }

    /**
     * Always starts without the header flag (showHeader false).
     */
    public void startBookDetailActivity(ServerApi.Book book, ContextParam contextParam, StatsUtils.SceneParams sceneParams, boolean replace) {
        startBookDetailActivity(this, book, contextParam, sceneParams, replace, false);
    }

    /**
     * Static so that any Context can open book details. Recommendation params are added only when
     * present, and showHeader travels under the "NOT_CLEAR" key. REORDER_TO_FRONT brings an
     * existing instance of the target activity in this task to the front instead of stacking a new
     * one.
     */
    public static void startBookDetailActivity(Context context, ServerApi.Book book, ContextParam contextParam, StatsUtils.SceneParams sceneParams,
                                               boolean replace, boolean showHeader) {
        Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
        intent.putExtra("argument_book", book);
        if (sceneParams != null) {
            intent.putExtra("scene_params", sceneParams);
        }
        if (contextParam != null && contextParam.getRecommendationParams() != null) {
            intent.putExtra("recommendation_params", contextParam.getRecommendationParams());
        }
        intent.putExtra("NOT_CLEAR", showHeader);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("argument_replace", replace);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Same target as startBookDetailActivity, but scene params are written by
     * ContextParam.writeSceneParams. Recommendation params and the "NOT_CLEAR" flag are not set.
     */
    public void startBookDetailActivity2(ServerApi.Book book, ContextParam contextParam, boolean replace) {
        Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
        intent.putExtra("argument_book", book);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("argument_replace", replace);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ContextParam.writeSceneParams(contextParam, intent);
        startActivity(intent);
    }

    /**
     * For callers that only have an id and a name. It uses the same "book_detail" keys as the
     * fragment arguments.
     */
    public void startBookDetailActivity(long bookId, String bookName, ContextParam contextParam, boolean replace) {
        Intent intent = new Intent("com.meizu.media.ebook.bookdetail");
        intent.putExtra("book_detail.id", bookId);
        intent.putExtra("book_detail.name", bookName);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("argument_replace", replace);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * A null authorName throws NullPointerException from Preconditions before anything starts.
     * With replace the fragment swaps in on the back stack; otherwise it is stacked through
     * startFragmentInStack.
     */
    protected void startAuthorDetailFragment(long authorId, String authorName, ContextParam contextParam, boolean replace) {
        Bundle args = new Bundle();
        args.putLong("author_detail_author_id", authorId);
        args.putString("author_detail_author_name", Preconditions.checkNotNull(authorName));
        args.putParcelable("argument_context_param", contextParam);
        if(replace) {
            this.startFragmentReplace(AuthorDetailFragment.class, args, true);
        } else {
            this.startFragmentInStack(AuthorDetailFragment.class, args);
        }
    }

    /**
     * Unlike the fragment variant, a null name is not checked here.
     */
    public void startAuthorDetailActivity(long id, String name, ContextParam contextParam, boolean replace) {
        Intent intent = new Intent("com.meizu.media.ebook.authordetail");
        intent.putExtra("author_detail_author_id", id);
        intent.putExtra("author_detail_author_name", name);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("argument_replace", replace);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The tag this gives the fragment is what onActivityResult looks up for the file-manager
     * result.
     */
    protected void startLocalImportFragment() {
        this.startFragmentReplace(LocalImportFragment.class, null);
    }

    public void startLocalImportActivity() {
        Intent intent = new Intent("com.meizu.media.ebook.localimport");
        startActivity(intent);
    }

    /**
     * Uses the same keys as startCategoryDetailActivity below.
     */
    protected void startCategoryDetailFragment(int categoryId, String categoryName,  String backgroundIcon, String backgroundColor, ArrayList<ThirdCategoryParam> params) {
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        args.putString("category_name", categoryName);
        args.putString("background_image", backgroundIcon);
        args.putString("background_color", backgroundColor);
        args.putParcelableArrayList("third_category", params);
        this.startFragmentReplace(CategoryDetailFragment.class, args);
    }

    public void startCategoryDetailActivity(int categoryId, String categoryName, String backgroundIcon, String backgroundColor, ArrayList<ThirdCategoryParam> params) {
        Intent intent = new Intent("com.meizu.media.ebook.categorydetail");
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("background_image", backgroundIcon);
        intent.putExtra("background_color", backgroundColor);
        intent.putExtra("third_category", params);
        startActivity(intent);
    }

    protected void startBookCommentsFragment(long bookId, String bookName) {
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putString("book_name", bookName);
        this.startFragmentReplace(CommentListFragment.class, args);
    }

    public void startBookCommentsActivity(long bookId, String bookName) {
        Intent intent = new Intent("com.meizu.media.ebook.bookcommentsfragment");
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        startActivity(intent);
    }

    /**
     * Does nothing while the platform reports a UI test monkey, so automated runs cannot post
     * comments. "from_reading" passes the open flag on.
     */
    protected void startWriteCommentFragment(long bookId, String bookName, boolean open) {
        if(ActivityManager.isUserAMonkey()) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putString("book_name", bookName);
        args.putBoolean("from_reading", open);
        this.startFragmentReplace(WriteCommentFragment.class, args);
    }

    /**
     * Same monkey guard as the fragment variant.
     */
    public void startWriteCommentActivity(long bookId, String bookName) {
        if(ActivityManager.isUserAMonkey()) {
            return;
        }
        Intent intent = new Intent("com.meizu.media.ebook.writecommentfragment");
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", bookName);
        startActivity(intent);
    }

    protected void startUserMessageFragment() {
        this.startFragmentReplace(UserMessageFragment.class, null);
    }

    /**
     * The title comes from a string resource, unlike the overload below that takes a caller's
     * title.
     */
    public void startUserMessageActivity() {
        Intent intent = new Intent("com.meizu.media.ebook.usermessagefragment");
        intent.putExtra("action_bar_title", BaseActivity.this.getResources().getString(R.string.my_message));
        startActivity(intent);
    }

    /**
     * parentId is stored under "replied_id", and showCommentItem under "show_input".
     */
    protected void startCommentDetailFragment(long bookId, long commentId, long parentId, long userId, String userName, boolean showCommentItem) {
        Bundle args = new Bundle();
        args.putLong("book_id", bookId);
        args.putLong("comment_id", commentId);
        args.putLong("replied_id", parentId);
        args.putLong("replied_user_id", userId);
        args.putString("replied_name", userName);
        args.putBoolean("show_input", showCommentItem);
        this.startFragmentReplace(CommentDetailFragment.class, args);
    }

    /**
     * Same keys as startCommentDetailFragment, with REORDER_TO_FRONT added.
     */
    public void startCommentDetailActivity(long bookId, long commentId, long parentId, long userId, String userName, boolean showCommentItem, boolean dialog) {
        Intent intent = new Intent("com.meizu.media.ebook.commentdetailfragment");
        intent.putExtra("book_id", bookId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("replied_id", parentId);
        intent.putExtra("replied_user_id", userId);
        intent.putExtra("replied_name", userName);
        intent.putExtra("show_input", showCommentItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Stores every value under camel-case keys, unlike the snake-case keys used elsewhere.
     */
    protected void startAddReportFragment(long bookId, String bookTitle, int commentType, long routerId, long refId){
        Bundle bundle = new Bundle();
        bundle.putLong("bookId", bookId);
        bundle.putString("bookTitle", bookTitle);
        bundle.putInt("commentType", commentType);
        bundle.putLong("routerId", routerId);
        bundle.putLong("refId", refId);
        this.startFragmentReplace(AddReportFragment.class, bundle);
    }

    /**
     * Keeps only the group ids, each cast to int, so the fragment gets an Integer list. A null
     * list throws before anything starts.
     */
    public void startChartFragmentNew(List<ServerApi.HomePage.ChartGroup> chartGroups, int channel) {
        Preconditions.checkNotNull(chartGroups);
        ArrayList<Integer> ids = new ArrayList<>(chartGroups.size());
        for(ServerApi.HomePage.ChartGroup chartGroup : chartGroups) {
            ids.add((int)chartGroup.id);
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("chartGroup_id_list", ids);
        bundle.putInt("channel", channel);
        this.startFragmentReplace(ChartFragmentNew.class, bundle);
    }

    protected void startChartFragmentNew(ArrayList<Integer> chartGroups, int channel) {
        Preconditions.checkNotNull(chartGroups);
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("chartGroup_id_list", chartGroups);
        bundle.putInt("channel", channel);
        this.startFragmentReplace(ChartFragmentNew.class, bundle);
    }

    /**
     * Sends the ids under "params", not the "chartGroup_id_list" key the fragment uses.
     */
    public void startChartNewActivity(ArrayList<Integer> chartGroups, int channel) {
        Intent intent = new Intent("com.meizu.media.ebook.charts");
        intent.putIntegerArrayListExtra("params", chartGroups);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * A null chartList throws NullPointerException before the bundle is built.
     */
    protected void startChartGroupFragment(ArrayList<ChartGroupFragment.Chart> chartList, String chartGroupName, long chartGroupId,
                                           String backgroundIcon, String backgroundColor, int channel) {
        Preconditions.checkNotNull(chartList);
        Bundle args = new Bundle();
        args.putParcelableArrayList("chart_list", chartList);
        args.putString("chart_group_name", chartGroupName);
        args.putLong("chart_group_id", chartGroupId);
        args.putString("background_image", backgroundIcon);
        args.putString("background_color", backgroundColor);
        args.putInt("channel", channel);
        this.startFragmentReplace(ChartGroupFragment.class, args);
    }

    /**
     * Accepts a raw list that mixes two server chart types and turns each into an (id, name)
     * chart. Elements of any other type are skipped, so a list holding two charts and one string
     * yields two entries.
     */
    public void startChartGroupActivity(List charts, String chartGroupName, long chartGroupId,
                                        String backgroundIcon, String backgroundColor, int channel) {
        Preconditions.checkNotNull(charts);
        ArrayList<ChartGroupFragment.Chart> chartList = new ArrayList<>(charts.size());
        for (Object chart : charts) {
            if (chart instanceof ServerApi.ChartGroup.Chart) {
                ServerApi.ChartGroup.Chart c = (ServerApi.ChartGroup.Chart)chart;
                chartList.add(new ChartGroupFragment.Chart(c.id, c.name));
            } else if (chart instanceof ServerApi.Charts.Chart) {
                ServerApi.Charts.Chart c = (ServerApi.Charts.Chart)chart;
                chartList.add(new ChartGroupFragment.Chart(c.id, c.name));
            }
        }
        Intent intent = new Intent("com.meizu.media.ebook.chartgroup");
        intent.putParcelableArrayListExtra("chart_list", chartList);
        intent.putExtra("chart_group_name", chartGroupName);
        intent.putExtra("chart_group_id", chartGroupId);
        intent.putExtra("background_image", backgroundIcon);
        intent.putExtra("background_color", backgroundColor);
        intent.putExtra("channel", channel);
        startActivity(intent);
    }

    /**
     * -1 is the "no channel" value. The fragment always receives it in its bundle, while the
     * activity variants leave the extra out.
     */
    protected void startFreeLimitFragment() {
        startFreeLimitFragment(-1);
    }

    protected void startFreeLimitFragment(int channel) {
        Bundle bundle = new Bundle();
        bundle.putInt("channel", channel);
        this.startFragmentReplace(FreeLimitFragment.class, bundle);
    }

    public void startFreeLimitActivity() {
        startFreeLimitActivity(-1);
    }

    public void startFreeLimitActivity(int channel) {
        Intent intent = new Intent("com.meizu.media.ebook.frees");
        // With -1 the extra is left out entirely, so the target reads its own default.
        if(channel != -1) {
            intent.putExtra("channel", channel);
        }
        startActivity(intent);
    }

    protected void startSpecialPriceFragment(int channel) {
        Bundle bundle = new Bundle();
        bundle.putInt("channel", channel);
        this.startFragmentReplace(SpecialPriceFragment.class, bundle);
    }

    /**
     * final, so subclasses cannot change what the no-channel call does.
     */
    public final void startSpecialPriceActivity() {
        startSpecialPriceActivity(-1);
    }

    public void startSpecialPriceActivity(int channel) {
        Intent intent = new Intent("com.meizu.media.ebook.specials");
        if(channel != -1) {
            intent.putExtra("channel", channel);
        }
        startActivity(intent);
    }

    /**
     * Passes an empty Bundle, not null, so the fragment always has arguments.
     */
    protected void startSearchFragment() {
        this.startFragmentReplace(SearchContentFragment.class, new Bundle());
    }

    /**
     * A null search string adds no "search_words" extra. The transition is overridden right after
     * startActivity so that the search screen fades in.
     */
    public void startSearchActivity(int channel, String searchStr) {
        Intent intent = new Intent(this, SearchActivity.class);
        if(searchStr != null) {
            intent.putExtra("search_words", searchStr);
        }
        intent.putExtra("channel", channel);
        startActivity(intent);
        overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha, R.anim.mz_search_activity_open_exit_alpha);
    }

    /**
     * Same as the two-argument form, plus the "is_hint" flag.
     */
    public void startSearchActivity(int channel, String searchStr,boolean useHint) {
        Intent intent = new Intent(this, SearchActivity.class);
        if(searchStr != null) {
            intent.putExtra("search_words", searchStr);
        }
        intent.putExtra("is_hint", useHint);
        intent.putExtra("channel", channel);
        startActivity(intent);
        overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha, R.anim.mz_search_activity_open_exit_alpha);
    }

    public void startSearchActivity(int channel) {
        startSearchActivity(channel, null);
    }

    protected void startUserCenterFragment() {
        this.startFragmentReplace(UserCenterFragment.class, null);
    }

    protected void startUserCenterFragment(Bundle bundle) {
        this.startFragmentReplace(UserCenterFragment.class, bundle);
    }

    public void startUserCenterActivity() {
        startUserCenterActivity(new Bundle());
    }

    /**
     * Copies every entry of the caller's bundle into the intent's extras.
     */
    public void startUserCenterActivity(Bundle bundle) {
        Intent intent = new Intent("com.meizu.media.ebook.usercenter");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each title-only screen below passes its title under "action_bar_title", both as a fragment
     * argument and as an intent extra.
     */
    protected void startUserFavoriteFragment(String actionbarTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_title", actionbarTitle);
        this.startFragmentReplace(UserFavoriteFragment.class, bundle);
    }

    public void startUserFavoriteActivity(String actionbarTitle) {
        Intent intent = new Intent("com.meizu.media.ebook.userfavorite");
        intent.putExtra("action_bar_title", actionbarTitle);

        startActivity(intent);
    }

    protected void startUserPurchasedFragment(String actionbarTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_title", actionbarTitle);
        this.startFragmentReplace(UserPurchasedFragment.class, bundle);
    }

    public void startUserPurchasedActivity(String actionbarTitle) {
        Intent intent = new Intent("com.meizu.media.ebook.userpurchased");
        intent.putExtra("action_bar_title", actionbarTitle);
        startActivity(intent);
    }

    public void startUserMessageActivity(String actionbarTitle) {
        Intent intent = new Intent("com.meizu.media.ebook.usermessagefragment");
        intent.putExtra("action_bar_title", actionbarTitle);
        startActivity(intent);
    }

    public void startUserCouponFragment(String actionbarTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_title", actionbarTitle);
        this.startFragmentReplace(UserCouponFragment.class, bundle);
    }

    public void startUserCouponActivity(String actionbarTitle) {
        Intent intent = new Intent("com.meizu.media.ebook.usercoupon");
        intent.putExtra("action_bar_title", actionbarTitle);
        startActivity(intent);
    }

    public void startUserCollectedBookListActivity(String actionbarTitle) {
        Intent intent = new Intent("com.meizi.media.ebook.user_collected_booklist");
        intent.putExtra("action_bar_title", actionbarTitle);
        startActivity(intent);
    }

    public void startUserActivityFragment(String actionbarTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_bar_title", actionbarTitle);
        this.startFragmentReplace(UserActivityFragment.class, bundle);
    }

    /**
     * Not added to the back stack, so back does not return to the previous fragment.
     */
    protected void startSettingsFragment() {
        this.startFragmentReplace(SettingsFragment.class, null, false);
    }

    public void startSettingActivity() {
        Intent intent = new Intent("com.meizu.media.ebook.setting");
        startActivity(intent);
    }

    /**
     * Uses an explicit class, so no intent filter is needed. The title key is "actionbar_title",
     * without the underscore used elsewhere.
     */
    public void startSearchExternalActivity(String startUrl, String actionbarTitle) {
        Intent intent = new Intent(this, SearchExternalActivity.class);
        intent.putExtra("start_uri", startUrl);
        intent.putExtra("actionbar_title", actionbarTitle);
        startActivity(intent);
    }

    /**
     * With -1 the bundle stays null, so the fragment gets no arguments at all.
     */
    protected void startCategoryGroupListFragment(int channel) {
        Bundle bundle = null;
        if(channel != -1) {
            bundle = new Bundle();
            bundle.putInt("channel", channel);
            }
        this.startFragmentReplace(CategoryGroupListFragment.class, bundle);
    }

    public void startCategoryGroupListActivity(int channel) {
        Intent intent = new Intent("com.meizu.media.ebook.categories");
        if(channel != -1) {
            intent.putExtra("channel", channel);
        }
        startActivity(intent);
    }

    /**
     * A null name throws NullPointerException. When contextParam is present, its scene params are
     * stored even if they are null.
     */
    protected void startBooklistFragment(long id, String name, String backgroundUrl,
                                         ContextParam contextParam, boolean showHeader) {
        Bundle args = new Bundle();
        args.putLong("book_list.id", id);
        args.putString("book_list.name", Preconditions.checkNotNull(name));
        args.putString("book_list.background", backgroundUrl);
        args.putParcelable("argument_context_param", contextParam);
        args.putBoolean("book_list.show_header", showHeader);
        if (contextParam != null) {
            args.putSerializable("scene_params", contextParam.getSceneParams());
        }
        this.startFragmentReplace(BooklistFragment.class, args);
    }

    /**
     * Same keys as startBooklistFragment. Scene params go through ContextParam.writeSceneParams.
     */
    public void startBooklistActivity(long id, String name, String backgroundUrl,
                                      ContextParam contextParam, boolean showHeader) {
        Intent intent = new Intent("com.meizu.media.ebook.booklist");
        intent.putExtra("book_list.id", id);
        intent.putExtra("book_list.name", Preconditions.checkNotNull(name));
        intent.putExtra("book_list.background", backgroundUrl);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("book_list.show_header", showHeader);
        ContextParam.writeSceneParams(contextParam, intent);
        startActivity(intent);
    }

    public void startDiscountActivity(long id, String name, String backgroundUrl,
                                      ContextParam contextParam, boolean showHeader, boolean startFromOutside) {
        startDiscountActivity(this, id, name, backgroundUrl, contextParam, showHeader, startFromOutside);
    }

    /**
     * Static so that any Context can open it. Every key uses the "full_cut" prefix, shared with
     * startDiscountFragment.
     */
    public static void startDiscountActivity(Context context, long id, String name, String backgroundUrl,
                                      ContextParam contextParam, boolean showHeader, boolean startFromOutside) {
        Intent intent = new Intent("com.meizu.media.ebook.discount");
        intent.putExtra("full_cut.id", id);
        intent.putExtra("full_cut.name", name);
        intent.putExtra("full_cut.background", backgroundUrl);
        intent.putExtra("argument_context_param", contextParam);
        intent.putExtra("full_cut.show_header", showHeader);
        intent.putExtra("start_from_outside", startFromOutside);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ContextParam.writeSceneParams(contextParam, intent);
        context.startActivity(intent);
    }

    /**
     * Matches the activity's keys, except that scene params are not written.
     */
    public void startDiscountFragment(long id, String name, String backgroundUrl,
                                      ContextParam contextParam, boolean showHeader, boolean startFromOutside) {
        Bundle args = new Bundle();
        args.putLong("full_cut.id", id);
        args.putString("full_cut.name", name);
        args.putString("full_cut.background", backgroundUrl);
        args.putParcelable("argument_context_param", contextParam);
        args.putBoolean("full_cut.show_header", showHeader);
        args.putBoolean("start_from_outside", startFromOutside);
        startFragmentReplace(FullCutBookListFragment.class, args);
    }

    public void startBuySucceedActivity() {
        startActivity(new Intent("com.meizu.media.ebook.buy_succeed"));
    }

    public void startBuySucceedFragment() {
        startFragmentReplace(BuySucceedFragment.class,null);
    }

    /**
     * Shows the header by default.
     */
    public void startBooklistActivity(long id, String name, String backgroundUrl, ContextParam contextParam) {
        startBooklistActivity(id, name, backgroundUrl, contextParam, true);
    }

    /**
     * Neither of these two fragments goes on the back stack.
     */
    public void startUpdateNotifiSettingFragment() {
        this.startFragmentReplace(UpdateNotificationFragment.class, null, false);
    }

    public void startAutoDeductBookListFragment() {
        this.startFragmentReplace(AutoDeductBookListFragment.class, null, false);
    }


    public void startUpdateNotificationSettingActivity() {
        startActivity(new Intent("com.meizu.media.ebook.notificationsetting"));
    }

    public void startAutoDeductBookListActivity() {
        startActivity(new Intent("com.meizu.media.ebook.autodecuctbooklist"));
    }

    public void startSubjectHistoryFragment() {
        this.startFragmentReplace(SubjectHistoryFragment.class, null);
    }

    public void startUserCollectedBookListFragment() {
        this.startFragmentReplace(CollectedBookListFragment.class, null);
    }

    public void startSubjectHistoryActivity() {
        startActivity(new Intent("com.meizu.media.ebook.subjecthistory"));
    }

    /**
     * Both topic fragment starters use the same five keys and differ only in the fragment class.
     * The title key is spelled "topic_tile".
     */
    public void startFreeBooksFragment(long topicId, String topicTile,long topicJet,long topicTimeBegin,long topicTimeEnd) {
        Bundle bundle = new Bundle();
        bundle.putLong("topic_id",topicId);
        bundle.putString("topic_tile",topicTile);
        bundle.putLong("topic_jet",topicJet);
        bundle.putLong("topic_time_begin",topicTimeBegin);
        bundle.putLong("topic_time_end", topicTimeEnd);
        this.startFragmentReplace(FreeLimitTopicFragment.class, bundle);
    }

    public void startSpecialBooksFragment(long topicId, String topicTile,long topicJet,long topicTimeBegin,long topicTimeEnd) {
        Bundle bundle = new Bundle();
        bundle.putLong("topic_id",topicId);
        bundle.putString("topic_tile",topicTile);
        bundle.putLong("topic_jet",topicJet);
        bundle.putLong("topic_time_begin",topicTimeBegin);
        bundle.putLong("topic_time_end", topicTimeEnd);
        this.startFragmentReplace(SpecialPriceTopicFragment.class, bundle);
    }

    /**
     * Same keys as the matching fragment starter, sent as intent extras.
     */
    public void startFreeBooksActivity(long topicId, String topicTile,long topicJet,long topicTimeBegin,long topicTimeEnd) {
        Intent intent = new Intent("com.meizu.media.ebook.frees.books");
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_tile", topicTile);
        intent.putExtra("topic_jet", topicJet);
        intent.putExtra("topic_time_begin", topicTimeBegin);
        intent.putExtra("topic_time_end", topicTimeEnd);
        startActivity(intent);
    }

    public void startSpecialBooksActivity(long topicId, String topicTile,long topicJet,long topicTimeBegin,long topicTimeEnd) {
        Intent intent = new Intent("com.meizu.media.ebook.special.books");
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_tile", topicTile);
        intent.putExtra("topic_jet", topicJet);
        intent.putExtra("topic_time_begin", topicTimeBegin);
        intent.putExtra("topic_time_end", topicTimeEnd);
        startActivity(intent);
    }

    public void startCancelAutoBuyBookFragment(long bookId, String bookName) {
        Bundle bundle = new Bundle();
        bundle.putString("book_name", bookName);
        bundle.putLong("book_id", bookId);
        this.startFragmentReplace(CancelBookAutoBuyFragment.class, bundle);
    }

    public void startCancelAutoBuyBookActivity(long bookId, String bookName) {
        Intent intent = new Intent("com.meizu.media.ebook.autobuy.cancel");
        intent.putExtra("book_name", bookName);
        intent.putExtra("book_id", bookId);
        startActivity(intent);
    }

    public void startUserChoiceSettingActivity() {
        startActivity(new Intent("com.meizu.media.ebook.userchoice"));
    }

    public void startUserChoiceSettingFragment() {
        startFragmentReplace(UserChoiceSettingFragment.class,null, false);
    }

    /**
     * Uses the fragment's simple class name as its tag, which onActivityResult relies on to find
     * it.
     */
    protected Fragment startFragmentInStack(Class<? extends Fragment> fragmentClass, Bundle data) {
        return EBookUtils.startFragmentInStack(getSupportFragmentManager(), R.id.container, fragmentClass,
                data, fragmentClass.getSimpleName());
    }

    /**
     * Puts the fragment in R.id.container, so every subclass layout must contain that view.
     */
    protected Fragment startFragmentReplace(Class<? extends Fragment> fragmentClass, Bundle data, boolean addToBackStack) {
        return EBookUtils.startFragmentReplace(getSupportFragmentManager(), R.id.container, fragmentClass, data,
                fragmentClass.getSimpleName(), addToBackStack);
    }

    /**
     * Adds the fragment to the back stack by default.
     */
    protected Fragment startFragmentReplace(Class<? extends Fragment> fragmentClass, Bundle data) {
        return startFragmentReplace(fragmentClass, data, true);
    }

    /**
     * Treats both NONE and UNKNOWN as offline, which is stricter than the NONE-only checks in the
     * sign-in requests.
     */
    public boolean isNetworkAvailable() {
        return this.networkManager.get().getNetworkType() != NetworkManager.NetworkType.NONE &&
                this.networkManager.get().getNetworkType() != NetworkManager.NetworkType.UNKNOWN;
    }

    /**
     * Tries three steps in turn: open the given URI, then the generic campaign screen, then a
     * dialog saying a newer system is needed. Each failure is logged, and so is a failure to show
     * the dialog.
     */
    public void startCampaign(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.d(logTag, "specific campaign entry not supported");
            try {
                startActivity(new Intent("com.meizu.compaign.COMPAIGN"));
            } catch (Exception e1) {
                Log.d(logTag, "campaign list entry not supported");
                try {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.compaign_need_newer_flyme)
                            .setPositiveButton(R.string.mc_pm_dlg_ok, null)
                            .create().show();
                } catch (Exception e2) {
                    Log.d(logTag, "show campaign tips error: " + e2);
                }
            }
        }
    }
}
