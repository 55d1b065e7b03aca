/*
 * Hosts the bottom-tab main screen. A map from fragment class name to TabItem backs the tabs, and
 * selectTab shows the chosen fragment and hides the rest in one transaction tracked by
 * selectedTab. Start intents carry a tab class name and id, or a URI passed to Router2;
 * handleIntent routes them on start and on new intents, and forces the shelf tab when offline. The
 * screen also drives shelf guide overlays remembered in preferences, a countdown tip for feedback
 * replies, and a recommend dialog gated on update checks and pause or stop state. Listeners
 * registered on shared managers are removed in onDestroy.
 */
package com.lanrera.zxbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.CrashHandler;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.config.UserConfig;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.free.ColumnBookModel;
import com.lanrera.zxbook.book.homepage.HomePageFragment;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.main.MainHelper;
import com.lanrera.zxbook.main.TabItem;
import com.lanrera.zxbook.main.ShelfTabView;
import com.lanrera.zxbook.main.BookStoreTabView;
import com.lanrera.zxbook.main.ChoicenessTabView;
import com.lanrera.zxbook.main.FreeTabView;
import com.lanrera.zxbook.main.WelfareTabBase;
import com.lanrera.zxbook.main.WelfareTabView;
import com.lanrera.zxbook.main.exit.ExitListener;
import com.lanrera.zxbook.main.exit.ExitManager;
import com.lanrera.zxbook.reader.ReaderConfig;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.welfare.WelfareFragment;
import com.lanrera.zxbook.user.feedback.FeedbackCountListener;
import com.lanrera.zxbook.user.feedback.FeedbackEventListener;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.update.UpdateHelper;
import com.lanrera.zxbook.utils.DeviceUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.view.FloatWidget;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogHelper;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogTracker;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogView;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements ExitListener, FeedbackCountListener, FeedbackEventListener, RecommendDialogView,
        UserChangeListener {
    @BindView(R.id.bottom_view)
    View mBottomView;
    @BindView(R.id.tv_feedback_tip)
    Chronometer mTvFeedbackTip;
    @BindView(R.id.ll_top_guide)
    View mBookshelfTopGuide;
    @BindView(R.id.ll_bottom_guide)
    View mBookshelfBottomGuide;

    private final String currentTabKey = "current_tab";
    public final int defaultTab = 3;
    private final String topGuideKey = "book_shelf_top_guide";
    private final String bottomGuideKey = "book_shelf_bottom_guide";
    /**
     * True between onResume and onPause; the delayed jump and the 500 ms recommend check read it.
     */
    private boolean resumed;
    /**
     * The "id" extra from the last handled intent, 0 when absent, exposed through getTabId.
     */
    private int tabId;
    /**
     * The welfare tab view registered with RedPointManager, kept so initTabs can replace an
     * earlier one and onDestroy can remove it.
     */
    RedPointManager.RedPointListener welfareRedPointListener;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        floatWidget.onResume();
        // Set in onStop or by the timer after pause, this flag defers the dialog until the screen
        // is in front again.
        if (recommendPending) {
            recommendPending = false;
            showRecommendDialog();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity in the task; whether that
        // instance gets onNewIntent or is recreated depends on its launch mode.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MainActivity.class);
        // handle_jump tells handleIntent to offer the data URI to Router2 before choosing a tab.
        intent.putExtra("handle_jump", true);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The tab extra is the fragment class name, the same key initTabs uses in the tabs map.
     */
    public static void startWithTab(Context context, Class<? extends BaseFragment> fragment, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", fragment.getName());
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithTabId(Context context, int id) {
        startWithTab(context, HomePageFragment.class, id);
    }

    public static void startBookStore(Context context) {
        startWithTab(context, BookStoreFragment.class, 0);
    }

    /**
     * page_id and channel are read by BookStoreFragment.buildArguments from the activity intent
     * when the store tab is created or selected from an intent.
     */
    public static void startBookStoreWithPage(Context context, long pageId, String channel) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", BookStoreFragment.class.getName());
        intent.putExtra("page_id", pageId);
        intent.putExtra("channel", channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startBookShelf(Context context) {
        startWithTab(context, BookShelfFragment.class, 0);
    }

    public static void startWelfare(Context context) {
        startWithTab(context, WelfareFragment.class, 0);
    }

    public static void startFree(Context context) {
        // The free tab exists only when DeviceUtil.isFreeEnabled; without it selectTab finds no
        // matching key, hides every added fragment and shows none.
        startWithTab(context, ColumnBookModel.class, 0);
    }

    /**
     * The home page is the fallback until restoreDefaultTab, applyFirstIntoWelfare or a saved
     * state change it.
     */
    public MainActivity() {
        tabs = new HashMap<>();
        selectedTab = HomePageFragment.class.getName();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_main;
    }

    public void setBottomViewVisible(boolean visible) {
        mBottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showRecommendDialog() {
        recommendDialogHelper.checkAndShow();
    }


    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // false marks the start intent, so a routed URI still falls through to tab selection.
        handleIntent(getIntent(), false);
        ExitManager.getInstance().addListener(this);

        if (BuildFlags.HPROF_DUMP_ENABLED) {
            CrashHandler.enableDumpHprofData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        floatWidget.onPause();
        // Sets recommendPending 500 ms later if the screen is still not resumed and the checker
        // asks to pause.
        scheduleRecommendCheck();
    }

    /**
     * Release builds return at once. It needs the named package installed, the jump enabled and a
     * positive delay; the delay in seconds times 1000 gives postDelayed milliseconds, e.g. 3 gives
     * 3000 ms.
     */
    public void scheduleMeizuEbookJump() {
        if (!BuildFlags.IS_DEBUG) {
            return;
        }

        int delay = ReaderConfig.getJumpDelaySeconds();
        if (PackageUtil.checkInstall(this, "com.meizu.media.ebook") && ReaderConfig.isJumpEnabled() && delay > 0) {
            if (mBottomView != null) {
                mBottomView.postDelayed(() -> {
                    // Checked again when the post runs, so no jump happens if the screen has been
                    // left meanwhile.
                    if (resumed) {
                        Uri uri = ReaderConfig.getJumpUri();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }, delay * 1000);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as BookStoreFragment.buildArguments in
        // selectTab, read the new extras.
        setIntent(intent);
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean isNew) {
        if (intent.getBooleanExtra("handle_jump", false)) {
            Uri uri = intent.getData();
            boolean resolved = uri != null && Router2.handleUri(this, uri);
            // On a new intent a handled URI ends here and keeps the current tab; on start a tab is
            // still selected.
            if (resolved && isNew) {
                return;
            }
        }

        String tab = intent.getStringExtra("tab");
        // Without a tab extra the tab already chosen is kept.
        if (tab == null) {
            tab = selectedTab;
        }

        tabId = intent.getIntExtra("id", 0);
        // Offline always lands on the shelf, whatever the intent asked for.
        if (!NetworkUtils.isOnline(this)) {
            tab = BookShelfFragment.class.getName();
        }

        selectTab(tab, false);
    }

    /**
     * Keys are fragment class names; the free and welfare tabs are added only when enabled and
     * their views hidden otherwise. tabs is a HashMap, so the loops here visit tabs in no fixed
     * order.
     */
    private void initTabs() {
        ShelfTabView shelfTabView = new ShelfTabView(findViewById(R.id.item1));
        TabItem shelfTab = new TabItem("书架", R.drawable.zx_tab_book_shelf, new BookShelfFragment(), "tab_book_shelf_click", "tab_book_shelf", true, shelfTabView);
        tabs.put(BookShelfFragment.class.getName(), shelfTab);

        ChoicenessTabView choicenessTabView = new ChoicenessTabView(findViewById(R.id.item2));
        TabItem choiceTab = new TabItem("精选", R.drawable.zx_tab_choiceness, new HomePageFragment(), "tab_choiceness_click", "tab_choiceness", true, choicenessTabView);
        tabs.put(HomePageFragment.class.getName(), choiceTab);

        if (DeviceUtil.isFreeEnabled()) {
            FreeTabView freeTabView = new FreeTabView(findViewById(R.id.item3));
            TabItem freeTab = new TabItem("免费", R.drawable.zx_tab_free, new ColumnBookModel(), "tab_free_click", "tab_free", true, freeTabView);
            tabs.put(ColumnBookModel.class.getName(), freeTab);
        } else {
            findViewById(R.id.item3).setVisibility(View.GONE);
        }

        BookStoreTabView bookStoreTabView = new BookStoreTabView(findViewById(R.id.item4));
        TabItem storeTab = new TabItem("书库", R.drawable.zx_tab_book_city, new BookStoreFragment(), "tab_book_store_click", "tab_book_store", true, bookStoreTabView);
        tabs.put(BookStoreFragment.class.getName(), storeTab);

        if (DeviceUtil.isWelfareEnabled()) {
            WelfareTabBase welfareTabView = new WelfareTabView(findViewById(R.id.item5));
            WelfareFragment welfareFragment = new WelfareFragment();
            // welfareTabName may already hold a configured title from applyFirstIntoWelfare, which
            // initViews runs before this.
            TabItem welfareTab = new TabItem(welfareTabName, R.drawable.zx_tab_welfare, welfareFragment, "tab_welfare_click", "tab_welfare", false, welfareTabView);
            welfareTabView.setRedPointKey("page_welfare_redpoint");
            // Removes the listener left by an earlier call, so only the current welfare view gets
            // red point updates.
            if (welfareRedPointListener != null) {
                RedPointManager.getInstance().removeListener(welfareRedPointListener);
            }
            welfareRedPointListener = welfareTabView;
            RedPointManager.getInstance().addListener(welfareRedPointListener);
            tabs.put(WelfareFragment.class.getName(), welfareTab);
        } else {
            findViewById(R.id.item5).setVisibility(View.GONE);
        }

        Iterator<Map.Entry<String, TabItem>> iterator = tabs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TabItem> entry = iterator.next();
            final String tabKey = entry.getKey();
            final TabItem tab = entry.getValue();
            tab.tabView.bind(tab);
            // Only the tab whose key equals selectedTab starts highlighted.
            tab.tabView.setSelected(tabKey.equals(selectedTab));
            tab.tabView.getView().setOnClickListener(this::onClick);
        }
    }

    /**
     * Finds the tab whose view is the clicked one by identity, selects it as a click and reports
     * the tab title to StatTracker2 under that tab's click event.
     */
    public void onClick(View v) {
        Iterator<Map.Entry<String, TabItem>> iterator = tabs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TabItem> entry = iterator.next();
            final String tabKey = entry.getKey();
            final TabItem tab = entry.getValue();
            if (v == tab.tabView.getView()) {
                selectTab(tabKey, true);
                Map<String, String> props = new HashMap<>();
                props.put("tab_name", tab.title);
                StatTracker2.trackPage(tab.clickEvent, "main", props);
            }
        }
    }

    private void updateTabSelection() {
        Iterator<Map.Entry<String, TabItem>> iterator = tabs.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TabItem> entry = iterator.next();
            final String tabKey = entry.getKey();
            final TabItem tab = entry.getValue();
            tab.tabView.setSelected(tabKey.equals(selectedTab));
        }
    }

    private String selectedTab;

    /**
     * Shows the fragment for tabKey and hides every other one found by its tag, in one
     * transaction. fromClick false means an intent asked, so an existing BookStoreFragment gets
     * fresh arguments from the current intent.
     */
    public void selectTab(String tabKey, boolean fromClick) {
        Logger.d(tag, "setSelectedTab: selectedTab = " + tabKey + " fromClick " + fromClick);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Iterator<Map.Entry<String, TabItem>> iterator = tabs.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, TabItem> entry = iterator.next();
            final String key = entry.getKey();
            final TabItem item = entry.getValue();
            Fragment found = fragmentManager.findFragmentByTag(item.tag);

            // Runs for the store fragment whether or not it is the target, so its arguments follow
            // the intent even while another tab is shown.
            if (!fromClick && found instanceof BookStoreFragment) {
                BookStoreFragment tab = (BookStoreFragment) found;
                Bundle args = BookStoreFragment.buildArguments(getIntent());
                tab.setArguments(args);
                tab.selectTab(args);
            }

            if (TextUtils.equals(tabKey, key)) {
                Fragment fragment = found;
                // On first selection the fragment prebuilt in TabItem is added under its tag;
                // later selections reuse what the FragmentManager holds, including fragments
                // restored after recreation.
                if (fragment == null) {
                    fragment = item.fragment;
                    if (item.fragment instanceof BookStoreFragment) {
                        BookStoreFragment tab = (BookStoreFragment) item.fragment;
                        tab.setArguments(BookStoreFragment.buildArguments(getIntent()));
                    }

                    ft.add(R.id.container, item.fragment, item.tag);
                    fragment.setUserVisibleHint(true);
                }

                ft.show(fragment);
            } else {
                if (found != null) {
                    ft.hide(found);
                }
            }
        }

        // commitNow applies the change before selectedTab and the guides update; allowing state
        // loss lets it run after state was saved, e.g. from onNewIntent.
        ft.commitNowAllowingStateLoss();

        this.selectedTab = tabKey;
        updateTabSelection();
        updateGuides();
    }

    /**
     * Guides appear only on the shelf tab; leaving the shelf while one is visible stores it as
     * seen, so it is not shown again.
     */
    private void updateGuides() {
        if (selectedTab.equals(BookShelfFragment.class.getName())) {
            showTopGuide();
            showBottomGuide();
        } else {
            hideGuides();
        }
    }

    private void hideGuides() {
        if (mBookshelfTopGuide.getVisibility() == View.VISIBLE) {
            PreferenceUtil.putBoolean(topGuideKey, true);
            mBookshelfTopGuide.setVisibility(View.GONE);
        }

        if (mBookshelfBottomGuide.getVisibility() == View.VISIBLE) {
            PreferenceUtil.putBoolean(bottomGuideKey, true);
            mBookshelfBottomGuide.setVisibility(View.GONE);
        }
    }

    private void showTopGuide() {
        if (!PreferenceUtil.getBoolean(topGuideKey, false) && DeviceUtil.isTopGuideEnabled()) {
            mBookshelfTopGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bottom guide waits until the top one is gone, so at most one shows at a time.
     */
    private void showBottomGuide() {
        if (mBookshelfTopGuide.getVisibility() == View.GONE
                && !PreferenceUtil.getBoolean(bottomGuideKey, false) && DeviceUtil.isWelfareEnabled()) {
            mBookshelfBottomGuide.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_bottom_guide_close, R.id.iv_top_guide_close})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_bottom_guide_close) {
            PreferenceUtil.putBoolean(bottomGuideKey, true);
            mBookshelfBottomGuide.setVisibility(View.GONE);
        } else if (id == R.id.iv_top_guide_close) {
            PreferenceUtil.putBoolean(topGuideKey, true);
            mBookshelfTopGuide.setVisibility(View.GONE);
            // Closing the top guide may reveal the bottom one.
            showBottomGuide();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // restoreDefaultTab and applyFirstIntoWelfare must set selectedTab and the welfare title
        // before initTabs highlights a tab and builds the welfare item.
        registerAuthListener();
        restoreDefaultTab(savedInstanceState);

        floatWidget = findViewById(R.id.floatWidget);
        floatWidget.loadWidgetInfo();

        applyFirstIntoWelfare();
        initTabs();

        recommendDialogHelper = new RecommendDialogHelper(this);
        getLifecycle().addObserver(recommendDialogHelper);
        // Release builds keep the recommend dialog off while an update check may be running. The
        // callback re-enables it once updating is false. If checkUpdate returns false, it is
        // enabled at once. Debug and pre-release builds skip this gating.
        if (!BuildFlags.IS_PRE_RELEASE && !BuildFlags.IS_DEBUG) {
            recommendDialogHelper.setEnabled(false);
            UpdateHelper.getInstance().setCallback(updating -> recommendDialogHelper.setEnabled(!updating));
            if (!UpdateHelper.getInstance().checkUpdate(false)) {
                recommendDialogHelper.setEnabled(true);
            }
        }
        // The float widget feeds dialog data into the helper; showDialog passes beans back to the
        // widget.
        floatWidget.setDialogListener(recommendDialogHelper::update);
        showRecommendDialog();
        loadUserData();
        // The cast chooses which addListener overload registers this activity; onDestroy removes
        // both the same way.
        FeedbackManager.getInstance().addListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().addListener((FeedbackCountListener) this);
    }

    private boolean recommendPending = false;
    private String welfareTabName = "福利";

    /**
     * While the configured limit exceeds the stored count, the app opens on the welfare tab and
     * the count grows. E.g. limit 2: the first two launches open welfare, the third uses the
     * normal start tab.
     */
    private void applyFirstIntoWelfare() {
        UserConfig.FirstIntoWelfare firstIntoWelfare = JsonUtil.fromJson(UserConfig.FIRST_INTO_WELFARE.getValue(), UserConfig.FirstIntoWelfare.class);
        int firstCount = PreferenceUtil.getInt("first_into_welfare", 0);
        if (firstIntoWelfare != null && DeviceUtil.isWelfareEnabled()) {
            if (!TextUtils.isEmpty(firstIntoWelfare.tabName)) {
                welfareTabName = firstIntoWelfare.tabName;
            }

            if (firstIntoWelfare.limit > 0 && firstIntoWelfare.limit > firstCount) {
                //打开福利tab并累计进入次数
                selectedTab = WelfareFragment.class.getName();
                firstCount++;
                PreferenceUtil.putInt("first_into_welfare", firstCount);
            }
        }
    }

    /**
     * The user id is read on an io thread, and refreshUserInfo runs there too since no observeOn
     * is set; errors are only logged.
     */
    private void loadUserData() {
        addDisposable(Observable.fromCallable((Callable<Long>) () -> UserManager.getInstance().getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((Long userId) -> {
                    UserManager.getInstance().refreshUserInfo(userId);
                }, (Throwable error) -> Logger.d(tag, error)));
    }

    /**
     * default_start_page 0 opens the shelf and 2 the home page. Any other value opens the shelf
     * only if last_open_time is set and now is before TimeUtil.getNextDayTime of it; otherwise it
     * stores now and keeps the current tab.
     */
    private void restoreDefaultTab(Bundle savedInstanceState) {
        int defaultStartPage = PreferenceUtil.getInt("default_start_page");
        switch (defaultStartPage) {
            case 0:
                selectedTab = BookShelfFragment.class.getName();
                break;
            default:
                long lastOpenTime = PreferenceUtil.getLong("last_open_time");
                long currentTime = System.currentTimeMillis();
                // -1 is treated as never opened.
                if (lastOpenTime != -1) {
                    if (currentTime < TimeUtil.getNextDayTime(lastOpenTime)) {
                        selectedTab = BookShelfFragment.class.getName();
                    } else {
                        PreferenceUtil.putLong("last_open_time", currentTime);
                    }
                } else {
                    PreferenceUtil.putLong("last_open_time", currentTime);
                }
                break;
            case 2:
                selectedTab = HomePageFragment.class.getName();
                break;
        }


        if (savedInstanceState != null) {
            // A saved state overrides every choice above with the tab written in
            // onSaveInstanceState.
            selectedTab = savedInstanceState.getString(currentTabKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(currentTabKey, selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        BaseFragment tab = getCurrentTabFragment();
        // The current fragment may consume back; otherwise debug builds finish directly and others
        // go through ExitManager.
        if (tab == null || !tab.onBackPressed()) {
            if (BuildFlags.IS_DEBUG) {
                finish();
            } else {
                ExitManager.getInstance().exit(this);
            }
        }
    }

    private BaseFragment getCurrentTabFragment() {
        TabItem tabItem = tabs.get(selectedTab);
        if (tabItem == null) {
            return null;
        }
        // Null when the selected tab's fragment was never added.
        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tabItem.tag);
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPageIdChanged(long pageId) {
    }

    @Override
    public void switchToWelfare() {
        // Counted as a click, so an existing store fragment keeps its arguments.
        selectTab(WelfareFragment.class.getName(), true);
    }

    @Override
    public void onRecommendDialogShow(RecommendDialogBean bean) {
        recommendDialogHelper.update(bean);
    }

    @Override
    public void unregisterExitListener() {
        ExitManager.getInstance().removeListener(this);
    }

    private FloatWidget floatWidget;
    private RecommendDialogHelper recommendDialogHelper;

    @Override
    public void showDialog(RecommendDialogBean bean) {
        floatWidget.onRecommendDialogUpdated(bean);
    }

    @Override
    public void onFeedbackChanged(FeedbackMessage feedbackMessage) {
        showFeedbackTip(feedbackMessage);
    }

    /**
     * The unread count is shown by the shelf tab's red point; the main screen only shows the tip
     * of a new reply.
     */
    @Override
    public void onUnreadCountChanged(long count) {
    }

    private void registerAuthListener() {
        // Removing first keeps this activity from being registered twice.
        AuthManager.getInstance().removeListener(this);
        AuthManager.getInstance().addListener(this);
    }

    /**
     * Another account signed in: its user info is loaded as on start.
     */
    @Override
    public void onUserChanged(User user) {
        loadUserData();
    }

    /**
     * Seconds left on the feedback tip, reset to 3 each time a tip is shown.
     */
    private int feedbackCountDown = 3;

    /**
     * 有新消息通知
     */
    public void showFeedbackTip(FeedbackMessage feedbackMessage) {
        Logger.d(tag, "MainActivity --- showFeedbackReplyTip()");
        feedbackCountDown = 3;
        mTvFeedbackTip.setOnClickListener(v -> {
            if (null == feedbackMessage) {
                return;
            }
            FeedbackChatFragment.start(this, feedbackMessage.feedbackId, false);
            mTvFeedbackTip.setVisibility(View.GONE);
            mTvFeedbackTip.stop();
        });
        mTvFeedbackTip.setOnChronometerTickListener(chronometer -> {
            Logger.d(tag, "MainActivity --- onChronometerTick(): mCountDownTime = " + feedbackCountDown);
            if (feedbackCountDown <= 0) {
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
            } else {
                chronometer.setText(String.format(Locale.CHINA, "客服回复了你的消息，快去查看！（%ds）", feedbackCountDown));
                feedbackCountDown--;
            }
        });
        mTvFeedbackTip.start();
        mTvFeedbackTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback and listeners on the shared managers so they stop calling into this
        // activity.
        UpdateHelper.getInstance().setCallback(null);
        AuthManager.getInstance().removeListener(this);
        FeedbackManager.getInstance().removeListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().removeListener((FeedbackCountListener) this);
        ExitManager.getInstance().clear();
        MainHelper.getInstance().release();
        // Removes the welfare view registered in initTabs.
        RedPointManager.getInstance().removeListener(welfareRedPointListener);
        if (recommendDialogHelper != null) {
            recommendDialogHelper.release();
        }
    }


    private Map<String, TabItem> tabs;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(tag, "onActivityResult code : " + requestCode + " request code : " + requestCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        markRecommendPending();
    }

    /**
     * Marks the dialog to show on the next resume when the checker asks to stop.
     */
    private void markRecommendPending() {
        if (RecommendDialogTracker.RecommendDialogChecker.shouldStop()) {
            recommendPending = true;
        }
    }

    /**
     * Checks 500 ms after pause on the main thread; if the screen resumed meanwhile, nothing is
     * marked.
     */
    private void scheduleRecommendCheck() {
        addDisposable(Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (!recommendPending && !resumed && RecommendDialogTracker.RecommendDialogChecker.shouldPause()) {
                        recommendPending = true;
                    }
                }));
    }

    public int getTabId() {
        return tabId;
    }
}
