/*
 * Main screen of the e-book app: it hosts MainFragment in R.id.container and routes launch and new
 * intents to other screens. onCreate only sets the layout and counts live instances. The
 * createWithNetworkPermission hook then records campaign extras in EBookUtils and starts
 * MainFragment unless one was restored. It also calls the mService proxy and, when a network is
 * present, checks for updates, sets up ads and pulls server configs. handleIntent dispatches on
 * the intent action, its extras and the URI scheme and path, and handleUri maps each path to a
 * start helper. onDestroy cancels a pending message task and resets the shared reader objects once
 * the last instance is gone.
 */
package com.meizu.media.ebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.meizu.advertise.api.AdManager;
import com.meizu.compaign.task.CompaignTaskManager;
import com.meizu.media.ebook.common.ContextParam;
import com.meizu.media.ebook.common.enums.CP;
import com.meizu.media.ebook.common.enums.Channel;
import com.meizu.media.ebook.common.enums.CompaignTaskType;
import com.meizu.media.ebook.fragment.FreeLimitFragment;
import com.meizu.media.ebook.fragment.MainFragment;
import com.meizu.media.ebook.fragment.SpecialPriceFragment;
import com.meizu.media.ebook.model.NetworkManager;
import com.meizu.media.ebook.model.ServerApi;
import com.meizu.media.ebook.receiver.PushMessageReceiver;
import com.meizu.media.ebook.util.EBookUtils;
import com.meizu.media.ebook.util.StatsUtils;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import meizu.sdk.compaign.CompaignAward;
import meizu.sdk.compaign.CompaignTask;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.mzb.MZBookReader;

public class EBookActivity extends BaseActivity {
    private static final String TAG = "EBookActivity";

    public static final String EBOOK_MESSAGE = "ebook.message";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /**
     * Shared by all instances: onCreate increments it and onDestroy decrements it, so it reaches 0
     * only when the last EBookActivity is destroyed, and that triggers the reader reset there.
     */
    private static int sInstanceCount = 0;
    /**
     * Kept as fields so onDestroy can cancel the delayed "my_message" task if the activity is
     * destroyed within its 600 ms delay.
     */
    private Handler messageHandler;
    private Runnable pendingMessageRunnable;

    /**
     * Campaign values read from the launch extras; Bundle.getInt gives 0 and getString gives null
     * for missing keys.
     */
    private int compaignType;
    private String compaignParam;

    private int actionType;

    @Override
    @DebugLog
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstanceCount++;
        setContentView(R.layout.activity_ebook);
    }

    @Override
    @DebugLog
    protected void createWithNetworkPermission(Bundle savedInstanceState, boolean isFirstTime) {
        Log.d(TAG, "createWithNetworkPermission");
        FragmentManager fm = getSupportFragmentManager();
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Only an intent that carries extras overwrites the campaign fields; without extras, the
        // EBookUtils values are first cleared to null and -1.
        if (intent != null && bundle != null) {
            compaignType = bundle.getInt("compaignType");
            compaignParam = bundle.getString("compaignParam");
            actionType = bundle.getInt("actionType");
        } else {
            EBookUtils.setCompaignParam(null);
            EBookUtils.setCompaignType(-1);
            EBookUtils.setActionType(-1);
        }
        // A TASK_OPEN_EBOOK launch completes its campaign task at once and clears the shared
        // values; any other action type stores the fields in EBookUtils.
        if (this.actionType == EBookUtils.TASK_OPEN_EBOOK) {
            CompaignTaskManager.finishTask(this, this.compaignType, this.compaignParam);
            EBookUtils.setCompaignParam(null);
            EBookUtils.setCompaignType(-1);
            EBookUtils.setActionType(-1);
        } else {
            EBookUtils.setCompaignParam(this.compaignParam);
            EBookUtils.setCompaignType(this.compaignType);
            EBookUtils.setActionType(this.actionType);
        }
        Fragment frg = fm.findFragmentById(R.id.container);
        // On recreation the FragmentManager restores the container's fragment. MainFragment is
        // therefore started fresh only when there is no saved state or nothing was restored, and
        // in the restored case the handleIntent call inside startMainFragment does not run.
        if (savedInstanceState == null || frg == null){
            startMainFragment();
        }
        // greet and startWithNetworkPermission share one try block: any exception from greet,
        // including one from a null mService, is logged and skips startWithNetworkPermission.
        try {
            mService.greet("TEST");
            if (isFirstTime) {
                startWithNetworkPermission();
            }
        } catch (Exception e) {
            Log.d(TAG, "remote call error, " + e);
        }
        // The update check, ad setup and config pull run only when NetworkManager reports a
        // network; with NetworkType.NONE none of them happen during this create.
        if (networkManager.get().getNetworkType() != NetworkManager.NetworkType.NONE){
            // The last argument, 24 * 60 * 60 * 1000L = 86,400,000 ms, is one day; the L suffix
            // makes the product a long.
            MzUpdatePlatform.checkUpdate(this, new CheckListener() {
                @Override
                public void onCheckEnd(int resultCode, final UpdateInfo updateInfo) {
                    // Only resultCode 0 is acted on; every other code is ignored.
                    switch (resultCode) {
                        case 0:
                            // 有更新，在主线程弹出更新弹出
                            if (updateInfo.mExistsUpdate) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MzUpdatePlatform.displayUpdateInfo(EBookActivity.this,
                                                updateInfo);
                                    }
                                });

                            }
                            break;
                        default:
                            break;
                    }

                }

            }, 24 * 60 * 60 * 1000L);

            AdManager am = AdManager.get();
            am.init(getApplicationContext(), MSecurity.getAdvertiseKey(getApplicationContext()));
            AdManager.setLocationEnable(false);

            mServerConfigManager.pullConfigs();
        }
    }

    public void startMainFragment() {
        Intent intent = getIntent();
        Bundle bundle = null;
        // A "book_updated" launch passes the updated book set to MainFragment as arguments,
        // together with show_updated_book = true.
        if (intent != null && TextUtils.equals(intent.getAction(), "book_updated") && intent.getExtras() != null) {
            bundle = new Bundle();
            bundle.putBoolean("show_updated_book", true);
            bundle.putSerializable("updated_books", intent.getExtras().getSerializable("updated_books"));
        }
        // The cast expects startFragmentReplace to return the MainFragment it placed.
        // mMainFragment must be set before handleIntent runs, because several of its branches use
        // it.
        mMainFragment = (MainFragment) startFragmentReplace(MainFragment.class, bundle, false);
        if (intent != null){
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same dispatch as the first
        // launch.
        handleIntent(intent);
    }

    /**
     * The unchecked warning comes from reading the updated_books extra as Set<Long>.
     */
    @SuppressWarnings("unchecked")
    private void handleIntent (Intent intent) {
        if (intent != null) {
            // EXTRA_TITLE and "push_title" are used only for logging and for the push-click stats
            // below.
            String pushTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
            String pushMsg = intent.getStringExtra("push_title");
            if(!TextUtils.isEmpty(pushTitle)) {
                Log.d(TAG, "get push message: "+pushTitle);
            }
            String action = intent.getAction();
            // Campaign SDK actions are handled first and end the dispatch; they never reach the
            // URI or channel handling below.
            if ("sdk.meizu.compaign.EXECUTOR".equals(action)) {
                CompaignTask task = new CompaignTask(intent);
                Log.d(TAG, "taskInfo : " + task.getCompaignId() + ", " + task.getTaskId()+ ", "+task.getTaskType() + ", " +task.getTaskData());
                // A Launch task counts as done by the launch itself, so it is reported finished at
                // once, with a null third argument.
                if (CompaignTaskType.Launch.toString().equals(task.getTaskType())) {
                    meizu.sdk.compaign.CompaignTaskManager manager = new meizu.sdk.compaign.CompaignTaskManager(this);
                    manager.finishTask(task.getCompaignId(),task.getTaskId(),null);
                }
            } else if ("sdk.meizu.compaign.AWARD".equals(action)) {
                CompaignAward award = new CompaignAward(intent);
                // A ReadBook award refreshes activity data through mService when mService is set;
                // other award types are ignored.
                if (CompaignTaskType.ReadBook.toString().equals(award.getAwardType())) {
                    if (mService != null) {
                        try {
                            mService.updateActivities();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                final String mid = intent.getStringExtra("id");
                // The back stack is emptied before the updated set is shown. On a first launch
                // this runs right after startMainFragment has already passed the same set as
                // fragment arguments.
                if (("book_updated").equals(action)) {
                    if (mMainFragment != null) {
                        startInternal();
                        if (intent.getExtras() != null) {
                            mMainFragment.showUpdatedBooks((Set<Long>) intent.getExtras().getSerializable("updated_books"));
                        }
                    }
                    PushMessageReceiver.clearNotificationBooks();
                    // The first argument tags the push kind: 2 for book updates, 1 for messages
                    // and 3 for flagged pushes.
                    StatsUtils.clickPushMassage(2, mid, pushTitle, pushMsg);
                }else if (("my_message").equals(action)){
                    // The message screen is opened through requestAutheticatedAction from a task
                    // posted 600 ms later, on a Handler bound to the calling thread's Looper.
                    messageHandler = new Handler();
                    pendingMessageRunnable = new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity activity = EBookActivity.this;
                            if (activity != null) {
                                requestAutheticatedAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        PushMessageReceiver.clearCommentNotification(getApplicationContext());
                                        StatsUtils.recordSrcStart("notify", "user_message_fragment", null);
                                        startUserMessageActivity();
                                        if (getAuthorityManager() != null) {
                                            StatsUtils.clickCommentMessage(getAuthorityManager().getUid(), 0);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    if (messageHandler!= null && pendingMessageRunnable!= null){
                        messageHandler.postDelayed(pendingMessageRunnable, 600);
                    }
                    StatsUtils.clickPushMassage(1, mid, pushTitle, pushMsg);
                    // Returning here means message pushes skip recordSrcStart, URI handling and
                    // channel selection.
                    return;
                }else if (("ebook_push_flag").equals(intent.getStringExtra("ebook_push_flag"))){
                    StatsUtils.clickPushMassage(3, mid, pushTitle, pushMsg);
                }
                StatsUtils.recordSrcStart(this, intent, "ebook_activity");
                Uri data = intent.getData();
                if (data != null) {
                    Intent continueReadingIntent = null;
                    // The 3D-touch scheme handles its own paths here, and "flyme" URIs go to
                    // handleUri. Any other scheme, or a 3D-touch path not matched below, falls
                    // through to the channel extra.
                    if (TextUtils.equals("flyme_3dtouch", data.getScheme())) {
                        if (TextUtils.equals("/continue_reading", data.getPath())) {
                            // Clears the back stack and shows page 0 before starting the reader by
                            // intent action. If EBookUtils has no continue-reading entry, that
                            // record is deleted instead; the method returns in both cases.
                            startInternal();
                            mMainFragment.navigateToPosition(0, false);
                            if (EBookUtils.getContinueReading(EBookActivity.this) != null) {
                                Log.d(TAG, "startWithNetworkPermission continue reading");
                                continueReadingIntent = new Intent("com.meizu.media.ebook.continuereading");
                                continueReadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(continueReadingIntent);
                            } else {
                                Log.d(TAG, "content missed, continue reading failed");
                                EBookUtils.deleteContinueReading(EBookActivity.this);
                            }
                            return;
                        }
                        List<Channel> channels = EBookUtils.getSelectedChannels(getApplicationContext());
                        // page_index is read as a 1-based page: values of 0 or below become 1, and
                        // the position-- below turns it into a list index. For example, page_index
                        // 3 selects channels.get(2), and page_index 0 selects channels.get(0).
                        int position = PreferenceManager.getDefaultSharedPreferences(this).getInt("page_index", 1);
                        if (position <= 0) {
                            position = 1;
                        }
                        Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
                        if (TextUtils.equals("/free_limit", data.getPath())) {
                            // When the container already shows a FreeLimitFragment no new screen
                            // is started, but the return still ends the dispatch.
                            if (!(frg instanceof FreeLimitFragment)) {
                                startInternal();
                                mMainFragment.navigateToPosition(-1, false);
                                position--;
                                startFreeLimitActivity(channels.get(position).getId());
                            }
                            return;
                        }

                        if (TextUtils.equals("/special_price", data.getPath())) {
                            if (!(frg instanceof SpecialPriceFragment)) {
                                startInternal();
                                mMainFragment.navigateToPosition(-1, false);
                                position--;
                                startSpecialPriceActivity(channels.get(position).getId());
                            }
                            return;
                        }
                        if (TextUtils.equals("/search", data.getPath())) {
                            startInternal();
                            mMainFragment.navigateToPosition(-1, false);
                            position = position - 1;
                            // The "channel" extra wins when present; otherwise the channel taken
                            // from the saved page index is used.
                            startSearchActivity(intent.getIntExtra("channel", channels.get(position).getId()));
                            return;
                        }
                    } else if (TextUtils.equals("flyme", data.getScheme())) {
                        handleUri(data);
                    }
                }
                // Reached only by intents that no earlier return has handled; a missing extra
                // gives -1, and any id of 0 or below is ignored.
                int channelId = intent.getIntExtra(EXTRA_CHANNEL_ID, -1);
                if (channelId > 0) {
                    if (mMainFragment != null) {
                        mMainFragment.setCurrentChannel(Channel.getChannelById(channelId));
                    }
                }
            }

        }
    }

    @DebugLog
    private void handleUri(Uri uri) {
        // Every screen started from a URI gets this HTML5 context with 0L.
        ContextParam contextParam = new ContextParam(ContextParam.EntryType.HTML5,0L);
        if (TextUtils.equals("/book_detail", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            // A parsed id of 0 rejects the link; each path also requires its own query parameters
            // before anything starts.
            long id = EBookUtils.parseLong(idStr);
            String name = uri.getQueryParameter("name");
            if (id != 0 && !TextUtils.isEmpty(name)) {
                startBookDetailActivity(id, name, contextParam,true);
            }
        } else if (TextUtils.equals("/try_reading", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            long id = EBookUtils.parseLong(idStr);
            if (id != 0) {
                startBookReadingActivity(id, null, false, contextParam, CP.CHINESEALL, "");
            }
        } else if (TextUtils.equals("/booklist_detail", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            long id = EBookUtils.parseLong(idStr);
            String name = uri.getQueryParameter("name");
            String color = uri.getQueryParameter("background_color");
            boolean showHeader = uri.getBooleanQueryParameter("show_header", true);
            // The colour must be non-empty and pass EBookUtils.isStrColor; show_header defaults to
            // true when absent.
            if (id != 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(color) && EBookUtils.isStrColor(color)) {
                startBooklistActivity(id, name, color, contextParam, showHeader);
            }
        } else if (TextUtils.equals("/search", uri.getPath())) {
            String keyword = uri.getQueryParameter("keyword");
            // The search, specials and frees paths start without any checks; the keyword may be
            // null, and the channel is whatever EBookUtils.parseInt returns.
            startSearchActivity(-1, keyword);
        } else if (TextUtils.equals("/specials", uri.getPath())) {
            String str_channel_id = uri.getQueryParameter("channel");
            int channel_id = EBookUtils.parseInt(str_channel_id);
            startSpecialPriceActivity(channel_id);
        } else if (TextUtils.equals("/frees", uri.getPath())) {
            String str_channel_id = uri.getQueryParameter("channel");
            int channel_id = EBookUtils.parseInt(str_channel_id);
            startFreeLimitActivity(channel_id);
        } else if (TextUtils.equals("/charts_group", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            long id = EBookUtils.parseLong(idStr);
            String name = uri.getQueryParameter("name");
            String color = uri.getQueryParameter("background_color");
            if (id != 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(color)
                    && EBookUtils.isStrColor(color)) {
                // The group is built as a one-element list whose single chart reuses the link's id
                // and name.
                ServerApi.ChartGroup.Chart cg = new ServerApi.ChartGroup.Chart();
                cg.id = id;
                cg.name = name;
                List<ServerApi.ChartGroup.Chart> chartGroupChartList = new ArrayList<ServerApi.ChartGroup.Chart>();
                chartGroupChartList.add(cg);
                startChartGroupActivity(chartGroupChartList, name, id, null, color, -1);
            }
        } else if (TextUtils.equals("/category_detail", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            long id = EBookUtils.parseLong(idStr);
            String name = uri.getQueryParameter("name");
            String image = uri.getQueryParameter("image");
            String color = uri.getQueryParameter("background_color");
            if (id != 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(color) && !TextUtils.isEmpty(image)
                    && EBookUtils.isStrColor(color)) {
                // The long id is narrowed to int, so values outside int range wrap.
                startCategoryDetailActivity((int)id, name, image, color,null);
            }
        } else if (TextUtils.equals("/bookstore", uri.getPath())) {
            // Has an effect only once MainFragment exists; otherwise the link does nothing.
            if (mMainFragment != null) {
                mMainFragment.gotoBookstore();
            }
        } else if (TextUtils.equals("/subject_history", uri.getPath())) {
            startSubjectHistoryActivity();
        } else if (TextUtils.equals("/internal_url", uri.getPath())) {
            String url = uri.getQueryParameter("url");
            // action_bar defaults to true and is passed on as the string "true" or "false".
            boolean actionbar = uri.getBooleanQueryParameter("action_bar", true);
            String title = uri.getQueryParameter("title");
            String subtitle = uri.getQueryParameter("sub_title");
            String color = uri.getQueryParameter("color");
            // url, title and subtitle must all be non-empty, and color must pass isStrColor.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle)
                    && EBookUtils.isStrColor(color)) {
                EBWebSiteActivity.actionMe(this, url, String.valueOf(actionbar), title, subtitle, color);
            }
        } else if (TextUtils.equals("/user_book_coins", uri.getPath())) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_center_jmp_type", 1);
            startUserCenterActivity(bundle);
        } else if (TextUtils.equals("/discount", uri.getPath())) {
            String idStr = uri.getQueryParameter("id");
            long id = EBookUtils.parseLong(idStr);
            String name = uri.getQueryParameter("name");
            String color = uri.getQueryParameter("background_color");
            boolean showHeader = uri.getBooleanQueryParameter("show_header", true);
            // Validated like /booklist_detail, including the default of true for show_header.
            if (id != 0 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(color) && EBookUtils.isStrColor(color)) {
                startDiscountActivity(id, name, color, contextParam, showHeader, true);
            }
        }
    }

    private void startInternal() {
        // popBackStack is asynchronous, so the count is read once and one pop is queued per entry;
        // the loop does not wait for the stack to report empty.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
            fm.popBackStack();
        }
    }

    /**
     * Refreshes activity data through mService when it is set; a RemoteException is only printed.
     */
    @Override
    @DebugLog
    protected void startWithNetworkPermission() {
        Log.d(TAG, "startWithNetworkPermission");
        if (mService != null) {
            try {
                mService.updateActivities();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always clears mSignViewShowAble. If the sign button was just clicked, the first
        // back press is consumed and only resets that flag, so the superclass never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EBookUtils.mSignViewShowAble = false;
            if (EBookUtils.mJustClickSignButton) {
                EBookUtils.mJustClickSignButton = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void stopWithNetworkPermission() {
        // Nothing is released here; it only logs.
        Log.d(TAG, "stopWithNetworkPermission");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the delayed message task so it cannot run after the activity is destroyed.
        if (messageHandler!=null && pendingMessageRunnable!=null){
            messageHandler.removeCallbacks(pendingMessageRunnable);
            pendingMessageRunnable = null;
        }
        // The count drops before super.onDestroy, and the check against 0 runs after the
        // superclass teardown.
        sInstanceCount--;
        // A RemoteException from stopService is swallowed so that teardown continues.
        try {
            if (mService != null) {
                mService.stopService();
            }
        } catch (RemoteException e) {

        }

        super.onDestroy();

        if (sInstanceCount == 0) {
            // FBReaderApp and MZBookReader are reached through static accessors shared by every
            // instance. They are reset only when no EBookActivity remains, with resetModel running
            // before reset.
            FBReaderApp api = FBReaderApp.Instance();
            if (api != null) {
                api.resetModel();
                api.reset();
                MZBookReader.getInstance().reset();
            }
        }
    }
}
