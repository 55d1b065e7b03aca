/*
 * Builds and keeps current the account tab. It has a header with name, avatar and a shortcut grid,
 * an optional balance row, entries read from remote config, and a fixed footer of settings and
 * help rows. initData loads the current user on an IO thread. refreshUi then rebuilds four item
 * lists and merges them into displayItems, which is handed to a single ItemAdapter. Manager
 * callbacks registered in initViews and removed in onDestroyView patch parts of the screen
 * afterwards: coins, credits, red points, unread feedback and withdrawal info. All of these paths
 * share the user, the item lists, balanceItem and unreadCount fields.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ItemDivider;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.UserCenterItemV2;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.user.account.cash.AccountObserver;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.account.model.AccountListModel;
import com.lanrera.zxbook.user.account.model.BalanceItem;
import com.lanrera.zxbook.user.account.view.AccountListViewHolder;
import com.lanrera.zxbook.user.account.view.MoneyItemViewHolder;
import com.lanrera.zxbook.user.feedback.FeedbackCountListener;
import com.lanrera.zxbook.user.feedback.FeedbackEventListener;
import com.lanrera.zxbook.user.feedback.FeedbackFragment;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.HelpAndFeedbackActivity;
import com.lanrera.zxbook.user.feedback.UserFeedbackActivity;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.user.recharge.UserCoinsActivity;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TimeUtils;
import com.lanrera.zxbook.utils.UpdateChecker;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialogTransformer;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Registers itself with the account, user, purchase and feedback managers, so each interface here
 * is a callback route that updates part of the already built list or header views.
 */
public class UserFragment extends BaseFragment implements AccountObserver.AccountListener, UserChangeListener,
        FeedbackCountListener, FeedbackEventListener, PurchaseManager.CreditsListener {

    @BindView(R.id.img_user)
    ImageView mImgUser;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.tv_coins)
    TextView mTvCoins;
    @BindView(R.id.tv_limit)
    TextView mTvLimit;
    @BindView(R.id.tv_recharge_discount)
    TextView mTvRechargeDiscount;

    @BindView(R.id.tv_coupon_count)
    TextView mTvCouponCount;
    /**
     * Current signed-in user, or null when logged out. Coin, recharge and account actions check it
     * and fall back to login() when it is null.
     */
    private User user;

    ItemAdapter adapter;
    /**
     * Header section: holds at most one AccountListModel, the shortcut grid, and stays empty when
     * logged out.
     */
    ArrayList<ListItem> headerItems = new ArrayList<>();

    /**
     * Entries built from remote config. updateHeaderItems may remove one of them (the points
     * entry) and move it into the header grid.
     */
    ArrayList<AccountItem> entryItems = new ArrayList<>();

    /**
     * Fixed footer rows rebuilt on every refreshUi, starting with a spacer and ending with the
     * text row.
     */
    ArrayList<ListItem> footerItems = new ArrayList<>();

    /**
     * Concatenation of all sections in display order. It is cleared and refilled in place by
     * rebuildDisplayItems and passed to the adapter.
     */
    ArrayList<ListItem> displayItems = new ArrayList<>();
    /**
     * One instance for the fragment's lifetime, so withdrawal info and coins survive refreshUi.
     * onCoinsChanged finds its adapter position by identity.
     */
    BalanceItem balanceItem;
    /**
     * Shared divider instance added between sections, so it can appear several times in
     * displayItems.
     */
    private ItemDivider spaceItem;

    /**
     * Unread feedback count. loadUserData writes it on the IO thread, refreshUnreadCount writes it
     * on the main thread, and the footer and red-point hint text read it.
     */
    private int unreadCount;

    /**
     * Start of the current three-second tap window for the hidden channel check; tapCount counts
     * taps after the first one inside that window.
     */
    private long lastTapTime = 0L;
    private int tapCount = 0;

    /**
     * Throttle interval passed to UpdateChecker.isTooFrequent before a manual update check.
     */
    private int checkUpdateInterval = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_tab_user_fragment_charge;
    }

    @Override
    public void initViews(View root) {
        // Maps each list item class to its row layout and view holder. The adapter needs these
        // mappings before the first setItems call.
        ViewHolderRegistry.getInstance().register(AccountItem.class, R.layout.zx_item_account_view, AccountViewHolder.class);
        ViewHolderRegistry.getInstance().register(CoinItem.class, R.layout.zx_item_user_coin, CoinViewHolder.class);
        ViewHolderRegistry.getInstance().register(TextItem.class, R.layout.zx_item_user_text_view, TextItemViewHolder.class);
        ViewHolderRegistry.getInstance().register(BalanceItem.class, R.layout.zx_item_user_cash, MoneyItemViewHolder.class);

        ViewHolderRegistry.getInstance().register(AccountListModel.class, R.layout.zx_item_user_four_entry, AccountListViewHolder.class);

        // Divider height comes from a dimension resource, truncated to whole pixels.
        spaceItem = new ItemDivider((int) ResourceUtils.getDimension(R.dimen.zx_distance_12), 0);
        balanceItem = new BalanceItem();

        // These registrations are undone one by one in onDestroyView; adding a listener here
        // without removing it there would keep the fragment referenced after its view is gone.
        AccountObserver.getInstance().addListener(this);
        BookShelfManager.getInstance();
        UserManager.getInstance().addUserListener(this);
        PurchaseManager.getInstance().addCreditsListener(this);

        adapter = new ItemAdapter();

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Routes a row click by the clicked item's class. AccountItem rows go on to a second
        // dispatch on their type string in onAccountItemClick.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object item, int position) {
                if (item instanceof CoinItem) {
                    if (user != null) {
                        UserCoinsActivity.start(mActivity);
                    } else {
                        UserFragment.this.login();
                    }
                } else if (item instanceof TextItem) {
                    // Only when the tap sequence completes does it read the system channel
                    // asynchronously, and it shows the app channel in a toast only for one
                    // specific channel value.
                    if (isSecretTapReached()) {
                        ChannelUtil.readSystemChannel(getActivity(), new ChannelUtil.InitListener() {
                            @Override
                            public void onInitFinish(String channel) {
                                if (TextUtils.equals(channel, "samsungnz")) {
                                    ToastUtil.showShort(ChannelUtil.getAppChannel(getActivity()));
                                }
                            }
                        });
                    }
                } else if (item instanceof BalanceItem) {
                    UserFragment.this.handleBalanceClick(event, (BalanceItem) item);
                } else if (item instanceof AccountItem) {
                    onAccountItemClick((AccountItem) item);
                }
            }
        });
        // The fragment is registered under both feedback interfaces, so the casts pick which
        // addListener overload receives it; onDestroyView removes both the same way.
        FeedbackManager.getInstance().addListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().addListener((FeedbackCountListener) this);
    }

    /**
     * 红包区域点击处理，提现也点击此处
     */
    private void handleBalanceClick(ItemClickListener.ItemEvent event, BalanceItem item) {
        /* 是否已经登录 */
        UserManager.getInstance().ensureLogin(getActivity(), () -> Observable.empty().doOnComplete(() ->
                        handleBalanceAction(event))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new EmptyObserver())).subscribe();
    }

    /**
     * The event tells apart a click on the balance row itself from a click on its action button.
     * Each opens a different web page and logs its own click name; any other event type does
     * nothing.
     */
    private void handleBalanceAction(ItemClickListener.ItemEvent event) {
        switch (event) {
            case COMMON_ITEM_CLICK:
                WebViewActivity.startWithTitle(getContext(), "http://shop.example/system/balance/mall", "我的红包");
                trackClick("click_user_cash");
                break;
            case ACTION_ITEM_CLICK:
                WebViewActivity.startWithTitle(getContext(), "http://shop.example/system/withdrawal/mall", "提现");
                trackClick("click_user_cash_withdrawal");
                break;
        }
    }

    /**
     * Adds balance_enough only when balance data has loaded. For example, amount 500 with
     * withdrawalAmount 1000 sends "false", while 1000 against 1000 sends "true".
     */
    private void trackClick(String event) {
        HashMap<String, String> params = new HashMap<>();
        if (balanceItem != null && !balanceItem.isEmpty()) {
            params.put("balance_enough",
                    String.valueOf(balanceItem.amount >= balanceItem.withdrawalAmount));
        }
        StatTracker2.logClick(event, "user", params);
    }

    /**
     * Dispatches on the item's type string, not its key. Config entries all share type "jump_v2"
     * and are told apart by key, and an unknown type is ignored.
     */
    private void onAccountItemClick(final AccountItem item) {
        switch (item.type) {
            case "coins":
                if (user != null) {
                    UserCoinsActivity.start(mActivity);
                } else {
                    login();
                }
                break;
            case "buyed":
                PurchasedBookFragment.start(mActivity, "已购买");
                StatTracker2.logClick("user_buyed_click", "user");
                break;
            case "history":
                EmptyActivity.start(mActivity, getString(R.string.zx_open_history));
                StatTracker2.logClick("user_history_click", "user");
                break;
            // Opening the bind flow is gated by GuestManager, so a click does nothing when binding
            // is not allowed.
            case "bind":
                if (GuestManager.getInstance().canBindAccount()) {
                    // Clears the red point both on the visible row and in the per-user stored
                    // state, so it stays hidden after the next rebuild too.
                    setRedPointVisibility("bind", false, false);
                    RedPointChecker.setRedPoint(getUserId(), "bind", false);
                    GuestManager.getInstance().openBindAccount(mActivity);
                }
                break;
            case "feedback":
                if (BuildFlags.isPartnerBuild || BuildFlags.isPartnerStoreBuild) {
                    HelpAndFeedbackActivity.start(mActivity);
                } else {
                    UserFeedbackActivity.start(mActivity);
                }
                StatTracker2.logClick("user_feedback_click", "user");
                break;
            case "my_feedback":
                FeedbackFragment.start(mActivity, ResourceUtils.getString(R.string.zx_feedback_my_feedback));
                StatTracker2.logClick("my_feedback_click", "user");
                setRedPointVisibility("my_feedback", false, false);
                break;
            // Config entries carry a prebuilt intent. Without one, the click is a no-op.
            case "jump_v2":
                if (item.intent == null) {
                    break;
                }
                // The red point is cleared before the launch. Any throwable, including a failed
                // startActivity, is swallowed, so the click event is logged only when every
                // earlier step succeeds.
                try {
                    RedPointChecker.setRedPoint(getUserId(), String.valueOf(item.key), false);
                    item.showRedPoint = false;
                    adapter.notifyDataSetChanged();
                    mActivity.startActivity(item.intent);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("pkg", item.intent.getPackage());
                    params.put("action", item.intent.getAction());
                    params.put("uri", item.intent.getDataString());
                    params.put("key", String.valueOf(item.key));
                    StatTracker2.logEvent("user_entry_click_v2", "user", params);
                } catch (Throwable ignore) {
                    /* ignore */
                }
                break;
            case "setting":
                SettingFragment.startSettingPage(mActivity, ResourceUtils.getString(R.string.zx_settings));
                break;
            case "about":
                // Partner builds use a different about-page config value from all other builds;
                // the row title doubles as the page title.
                String url = BuildFlags.isPartnerBuild || BuildFlags.isPartnerStoreBuild
                        ? Config.ABOUT_URL_V6.getValue() : Config.CBOOK_ABOUT_URL_V6.getValue();
                WebViewActivity.startWithTitle(mActivity, url, item.title);
                StatTracker2.logPageShow("about");
                StatTracker2.logClick("user_about_click", "user");
                break;
            case "check_update":
                checkUpdate();
                break;
        }
    }

    /**
     * The window is anchored at the first tap, because lastTapTime is not moved on later taps.
     * Trace: the first tap resets the count to 0, and the next taps within 3000 ms make it 1, 2,
     * 3, 4. So the fifth tap returns true, a sixth makes 5 and returns false, and a tap after 3000
     * ms starts over.
     */
    private boolean isSecretTapReached() {
        long now = SystemClock.elapsedRealtime();
        if ((now - lastTapTime) < 3000) {
            tapCount++;
        } else {
            tapCount = 0;
            lastTapTime = SystemClock.elapsedRealtime();
        }
        return tapCount == 4;
    }

    /**
     * Repeated taps within the throttle interval are dropped silently, with no update request and
     * no click log.
     */
    private void checkUpdate() {
        if (UpdateChecker.getInstance().isTooFrequent(checkUpdateInterval)) {
            return;
        }
        UpdateManager.getInstance().checkUpdate(true);
        StatTracker2.logClick("user_check_version_click", "user");
    }

    @Override
    public void initData() {
        loadUserData();
    }

    /**
     * Reads the user and unread count on an IO thread and applies them on the main thread. The
     * disposable is tracked through addDisposable. Withdrawal info is then loaded only when
     * accounts are enabled; otherwise a placeholder value ends the chain.
     */
    private void loadUserData() {
        addDisposable(Observable.fromCallable((Callable<User>) () -> {
                    User user = UserManager.getInstance().getCurrentUser();
                    // Stored before refreshUi runs so that buildFooterItems can fill the "my
                    // feedback" hint from it.
                    unreadCount = FeedbackManager.getInstance().getUnreadCount();
                    // In RxJava 2, a null result from fromCallable makes the stream fail with a
                    // NullPointerException. A logged-out user therefore reaches refreshUi(null)
                    // through doOnError rather than doOnNext.
                    if (user == null) {
                        return null;
                    }
                    // Users loaded without grant types get them refreshed here, still on the IO
                    // thread, before the UI sees the user.
                    return user.grantTypes == null ? UserManager.getInstance().refreshGrantTypes(user) : user;
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(user1 -> {
                            // The field is set before refreshUi because refreshUi and the methods
                            // it calls read this.user and getUserId.
                            UserFragment.this.user = user1;
                            refreshUi(user1);
                        })
                        .doOnError((io.reactivex.functions.Consumer<Throwable>) e -> refreshUi(null))
                        .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<User, io.reactivex.ObservableSource>) u ->
                                isAccountEnabled() ? loadWithdrawalInfo() : Observable.just(true)))
                        .subscribe(ignored -> { }, error -> Logger.w(tag, (Throwable) error))
        );
    }

    /**
     * Fetches withdrawal info off the main thread. A valid result is written into the shared
     * balanceItem and the list is rebuilt. On error the list is rebuilt with whatever balanceItem
     * already holds, so the section still shows.
     */
    private Observable<UserManager.WithdrawalInfo> loadWithdrawalInfo() {
        return Observable.fromCallable((Callable<UserManager.WithdrawalInfo>) () -> UserManager.getInstance().getWithdrawalInfo())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((io.reactivex.functions.Consumer<Throwable>) t -> {
                    rebuildDisplayItems();
                })
                .doOnNext(withdrawalInfo -> {
                    if (withdrawalInfo != null) {
                        balanceItem.setWithdrawalInfo(withdrawalInfo.amount, withdrawalInfo.withdrawal_amount);
                        rebuildDisplayItems();
                    }
                });
    }

    /**
     * Rebuilds every section from scratch for the given user (null means logged out), pushes the
     * result to the adapter, then starts the login-only loads: coins, recharge plan and coupon
     * count.
     */
    void refreshUi(User user) {
        /* 所有item在这里构建 */

        headerItems.clear();
        entryItems.clear();
        footerItems.clear();

        displayItems.clear();

        // Order matters here. Entry items must exist before updateHeaderItems, which moves the
        // points entry out of them. All three sections must be filled before rebuildDisplayItems
        // merges them.
        refreshEntryItems();
        updateHeaderItems(user);
        buildFooterItems();

        rebuildDisplayItems();

        refreshPurchaseIfLoggedIn(user);

        // Red point state is stored per user, so the checker is pointed at this user's id before
        // later needRedPoint calls.
        if (user != null) {
            RedPointChecker.setUserId(user.id);
        }

        if (user != null) {
            loadRechargePlan();
            loadCouponCount();
        }
    }

    /**
     * Fetches the coupon count on an IO thread. On success the count label is shown with its text;
     * on any failure it is hidden and the error is logged.
     */
    private void loadCouponCount() {
        addDisposable(Observable.just(true)
                .map(ignored -> {
                    return ApiServiceFactory.getInstance()
                            .create(UserService.class)
                            .couponCount()
                            .getValue();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Object>) count -> {
                    mTvCouponCount.setText(count + "张可用");
                    mTvCouponCount.setVisibility(View.VISIBLE);
                }, (io.reactivex.functions.Consumer<Throwable>) t -> {
                    Logger.e(tag, "init data exception : " + t);
                    mTvCouponCount.setVisibility(View.GONE);
                }));
    }

    /**
     * App-store builds query a separate recharge-plan endpoint; both return the same result type.
     */
    private void loadRechargePlan() {
        addDisposable((BuildFlags.isAppStoreBuild
                ? ApiServiceFactory.getInstance().create(UserService.class).getRechargePlanHuawei(0)
                : ApiServiceFactory.getInstance().create(UserService.class).getRechargePlan(0))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<HttpResultBean<RechargePlanBean>>) rechargePlanBeanHttpResultBean -> {
                    if (rechargePlanBeanHttpResultBean.isSuccess()) {
                        showRechargeDiscount(rechargePlanBeanHttpResultBean.getValue());
                    } else {
                        // An unsuccessful result is turned into an exception so it reaches the
                        // same error consumer as network failures, which only logs it.
                        throw new Exception(rechargePlanBeanHttpResultBean.getMessage());
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) t -> Logger.e(tag, "init data exception : " + t)));
    }

    /**
     * Picks the package with the largest creditsGift across basic and special packages. The
     * comparison is strict, so on a tie the earlier one wins. Example: basic gifts 0, 50, 30 and
     * special gift 80 give 80, shown as "赠80书币". No packages, or a best gift of 0, hides the
     * label.
     */
    private void showRechargeDiscount(RechargePlanBean bean) {
        RechargePlanBean.PackagesBean maxBasicPackage = null;
        if (bean.basicPackages != null) {
            for (RechargePlanBean.PackagesBean packagesBean : bean.basicPackages) {
                if (maxBasicPackage == null || packagesBean.creditsGift > maxBasicPackage.creditsGift) {
                    maxBasicPackage = packagesBean;
                }
            }
        }
        /* 特殊套餐也在最大赠送套餐之列 */
        if (bean.specialPackages != null) {
            for (RechargePlanBean.PackagesBean packagesBean : bean.specialPackages) {
                if (maxBasicPackage == null || packagesBean.creditsGift > maxBasicPackage.creditsGift) {
                    maxBasicPackage = packagesBean;
                }
            }
        }
        if (maxBasicPackage == null || maxBasicPackage.creditsGift == 0) {
            mTvRechargeDiscount.setVisibility(View.GONE);
        } else {
            mTvRechargeDiscount.setVisibility(View.VISIBLE);
            mTvRechargeDiscount.setText("赠" + maxBasicPackage.creditsGift + "书币");
        }
    }

    /**
     * For a signed-in user, sets name and avatar and builds the four-slot shortcut grid. When
     * logged out it only shows the login prompt and default avatar, and adds no header item.
     */
    private void updateHeaderItems(User user) {
        if (user != null) {
            Logger.d(tag, "updateHeaderItems: " + user.toString());
            mTvName.setText(user.nickname);
            int defaultAvatarRes;
            // The fallback avatar depends on whether this user id has a guest account; it is shown
            // when the icon fails to load.
            if (GuestManager.getInstance().hasGuestAccount(this.user.id)) {
                defaultAvatarRes = R.drawable.zx_icon_avatar_guest_48;
            } else {
                defaultAvatarRes = R.drawable.zx_icon_avatar_fail_48;
            }
            ImageLoader.load(mImgUser, user.icon, defaultAvatarRes);

            AccountItem buyedItem = new AccountItem(R.drawable.zx_ic_user_buyed, "已购买", "buyed")
                    .setSummary("");
            AccountItem historyItem = new AccountItem(R.drawable.zx_ic_history, "浏览历史", "history")
                    .setSummary("");
            AccountItem bindItem = null;
            boolean bindNeedRedPoint = false;
            // The bind shortcut exists only for accounts not yet bound, so that grid slot may hold
            // null.
            if (!GuestManager.getInstance().hasBindAccount(user)) {
                bindNeedRedPoint = RedPointChecker.needRedPoint(getUserId(), "bind");
                bindItem = GuestManager.getInstance().createBindAccountItem("bind", bindNeedRedPoint);
                bindItem.setShowRedPoint(bindNeedRedPoint);
            }

            AccountItem pointsItem = null;
            // Moves the first config entry whose key starts with "jifensc" from the entry list
            // into the grid. If none matches, pointsItem stays null and removing null leaves the
            // list unchanged.
            for (AccountItem item : entryItems) {
                if (item.key != null && item.key.startsWith("jifensc")) {
                    pointsItem = item;
                    break;
                }
            }
            entryItems.remove(pointsItem);
            /* 四个常用图标单独构造 */
            AccountListModel accountListModel = new AccountListModel();
            accountListModel.addItem(buyedItem);
            accountListModel.addItem(historyItem);
            accountListModel.addItem(bindItem);
            accountListModel.addItem(pointsItem);
            headerItems.add(accountListModel);
        } else {
            mTvName.setText("点击登录");
            ImageLoader.load(mImgUser, "", R.drawable.zx_icon_avatar_fail_48);
        }
    }

    /**
     * Footer order here is the display order. The spacer comes first so the footer is visually
     * separated from whatever section precedes it.
     */
    private void buildFooterItems() {
        footerItems.add(spaceItem);
        footerItems.add(new AccountItem(R.drawable.zx_ic_user_setting, "设置", "setting"));

        footerItems.add(new AccountItem(R.drawable.zx_ic_user_feedback, "帮助与反馈", "feedback"));

        AccountItem myFeedbackItem = new AccountItem(R.drawable.zx_ic_my_feedback, "我的反馈", "my_feedback");
        // Example: unreadCount 3 gives the hint "3条消息未读" with a red point; 0 gives an empty hint
        // and no red point.
        myFeedbackItem.hint = unreadCount > 0 ? String.format(Locale.CHINA, "%d条消息未读", unreadCount) : "";
        myFeedbackItem.showRedPoint = unreadCount > 0;
        footerItems.add(myFeedbackItem);

        // The check-update row, with the installed version name as its summary, is left out of
        // both store builds.
        if (!BuildFlags.isAppStoreBuild && !BuildFlags.isPartnerStoreBuild) {
            Context context = AppUtils.getContext();
            String version = ResourceUtils.formatString(R.string.zx_user_cur_version_,
                    PackageUtil.getPackageVersionName(context, context.getPackageName()));
            footerItems.add(new AccountItem(R.drawable.zx_ic_user_update, "检查更新", "check_update")
                    .setSummary(version));
        }

        footerItems.add(new AccountItem(R.drawable.zx_ic_user_about, "关于", "about"));

        String qq = "123456789";
        // A non-AccountItem row. Because it is last, it also closes the footer's AccountItem group
        // in rebuildDisplayItems.
        footerItems.add(new TextItem("官方客服QQ群:" + qq));
    }

    /**
     * Turns the configured user-center list into AccountItem rows of type "jump_v2". It returns
     * null when the config is missing or empty, and skips entries that are null, out of their time
     * window, or whose intent no installed activity can handle.
     */
    private Collection<AccountItem> buildEntryItems() {
        ArrayList<UserCenterItemV2> userCenterItems = (ArrayList<UserCenterItemV2>) Config.ENTRY_IN_USER_CENTER_V2
                .getObjectValue(new TypeToken<ArrayList<UserCenterItemV2>>() {
                }.getType());
        if (userCenterItems == null || userCenterItems.size() == 0) {
            return null;
        }
        ArrayList<AccountItem> items = new ArrayList<>();
        for (UserCenterItemV2 item : userCenterItems) {
            if (item == null || item.data == null) {
                continue;
            }
            long time = TimeUtils.currentTimeMillis();
            // The window is inclusive: an entry shows when startTime <= now <= endTime.
            if (time < item.startTime || time > item.endTime) {
                continue;
            }
            /* 执行校验，intent有效才能添加 */
            Intent i = item.data.getIntent();
            // Resolving first keeps rows that could not be launched out of the list.
            if (i.resolveActivity(AppUtils.getContext().getPackageManager()) == null) {
                continue;
            }
            // Unparseable or missing color strings leave the color at 0 instead of failing the
            // whole entry.
            int iconColor = 0, textColor = 0;
            try {
                iconColor = Color.parseColor(item.guideColor);
            } catch (Throwable ignore) {
                /* ignore */
            }
            try {
                textColor = Color.parseColor(item.guideColorV2);
            } catch (Throwable ignore) {
                /* ignore */
            }
            items.add(new AccountItem(item.iconUrlV6,
                    item.title,
                    i,
                    "jump_v2")
                    .setGuideV2(item.guideV2)
                    .setGuideColorV2(textColor)
                    .setSummary(item.summary)
                    .setGuide(item.guide)
                    .setGuideColor(iconColor)
                    .setKey(item.key)
                    .setTips(item.tips)
                    .setShowRedPoint(RedPointChecker.needRedPoint(getUserId(), item.key)));
        }

        return items;
    }

    /**
     * -1 stands for "no user" in red-point lookups.
     */
    private long getUserId() {
        return user == null ? -1 : user.id;
    }

    /**
     * Each resume refreshes coins and the coupon count, but only when a user is signed in.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPurchaseIfLoggedIn(user);
        loadCouponCountIfLoggedIn(user);
    }

    private void loadCouponCountIfLoggedIn(User user) {
        if (user != null) {
            loadCouponCount();
        }
    }

    private void refreshPurchaseIfLoggedIn(User user) {
        if (user != null) {
            PurchaseManager.getInstance().refreshUserCoins();
        }
    }

    /**
     * The coins, recharge and profile areas require a user and fall back to login(). The close
     * icon finishes the host activity. Coupons open without a user check.
     */
    @OnClick({R.id.ll_recharge, R.id.img_close, R.id.ll_user, R.id.ll_coupons, R.id.ll_coins})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ll_user) {
            if (user != null) {
                AccountActivity.start(mActivity);
            } else {
                login();
            }
        } else if (view.getId() == R.id.img_close) {
            getActivity().finish();
        } else if (view.getId() == R.id.ll_recharge) {
            if (user != null) {
                RechargePlanActivity.startFromFragment(this, 7, "normal");
            } else {
                login();
            }
        } else if (view.getId() == R.id.ll_coins) {
            if (user != null) {
                UserCoinsActivity.start(mActivity);
            } else {
                login();
            }
        } else if (view.getId() == R.id.ll_coupons) {
            // Builds a router URI for the in-app web page: the coupons config URL with
            // pageType=record, a title, and a menu link that itself points at a router callback
            // URI with type 4.
            Uri.Builder builder
                    = Router2.buildUri("/website");
            Uri couponsUri = Uri.parse(Config.COUPONS_URL.getValue());
            builder.appendQueryParameter("url", couponsUri.buildUpon()
                    .appendQueryParameter("pageType", "record")
                    .build().toString());
            builder.appendQueryParameter("title", "我的优惠券");
            builder.appendQueryParameter("menuText", "使用说明");
            builder.appendQueryParameter("menuLinkUrl", Router2.buildUri("/website_callback")
                    .appendQueryParameter("type", String.valueOf(4)).toString());
            Uri uri = builder.build();
            Router2.handleUri(mActivity, uri);
        }
    }

    /**
     * Logs the attempt, then waits for ensureLogin. Success logs the login type. Failure logs the
     * error message as the result code and shows a toast. UI refresh after login comes through
     * onUserChanged, not from here.
     */
    private void login() {
        StatTracker2.logEvent("login_click", "user", new HashMap<>());
        addDisposable(UserManager.getInstance().ensureLogin(mActivity, null).subscribe((io.reactivex.functions.Consumer<Boolean>) aBoolean -> {
            Map<String, String> params = new HashMap<>();
            params.put("login_type", UserManager.getInstance().getLoginType());
            StatTracker2.logEvent("login_success", "user", params);
        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
            Map<String, String> params = new HashMap<>();
            params.put("login_result_code", throwable.getMessage());
            params.put("login_type", UserManager.getInstance().getLoginType());
            StatTracker2.logEvent("login_fail", "user", params);
            ToastUtil.showLong(R.string.zx_toast_login_fail);
            Logger.w(tag, throwable);
        }));
    }

    /**
     * Stores the new user right away. Only when accounts are enabled does it clear stale balance
     * data and reload withdrawal info behind a loading dialog. refreshUi then runs in doFinally,
     * so it runs whether or not that load succeeds.
     */
    @Override
    public void onUserChanged(final User user) {
        this.user = user;
        if (!isAccountEnabled()) {
            return;
        }
        balanceItem.reset();
        loadWithdrawalInfo()
                .compose(new LoadingDialogTransformer(new LoadingDialog(getContext(), "正在加载...")))
                .doFinally(() -> refreshUi(UserFragment.this.user)).subscribe(new EmptyObserver());
    }

    /**
     * Each time the tab becomes visible, it logs a page view, rebuilds the UI from the current
     * user and asks for new feedback messages.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatTracker2.logPageShow("user");
            refreshUi(user);
            FeedbackManager.getInstance().checkNewMessages();
        }
    }

    /**
     * 重建列表展示的item
     */
    private void rebuildDisplayItems() {
        // Rebuilt from scratch, so every caller must have filled the section lists first; adding
        // to displayItems directly would be lost on the next call.
        displayItems.clear();

        displayItems.addAll(headerItems);

        // The balance row and its spacer appear only when accounts are enabled.
        if (balanceItem != null && isAccountEnabled()) { /* 这些配置不对不添加 */
            displayItems.add(spaceItem);
            displayItems.add(balanceItem);
        }
        if (!entryItems.isEmpty()) {
            displayItems.add(spaceItem);
            displayItems.addAll(entryItems);
        }
        displayItems.addAll(footerItems);
        /* 连续的AccountItem为一组：组内首个标记为1，末个标记为2 */
        AccountItem lastAccountItem = null;
        boolean isFirst = true;
        // Trace: for [grid, spacer, balance, spacer, E1, E2, spacer, setting, feedback,
        // myFeedback, about, text], E1 gets 1 and E2 gets 2, setting gets 1 and about gets 2. A
        // single-row group gets 1 and then 2, ending as 2; rows in the middle of a group are not
        // touched.
        for (ListItem item : displayItems) {
            if (item instanceof AccountItem) {
                lastAccountItem = (AccountItem) item;
                if (isFirst) {
                    lastAccountItem.setPosition(1);
                    isFirst = false;
                }
            } else {
                if (lastAccountItem != null) {
                    lastAccountItem.setPosition(2);
                    lastAccountItem = null;
                }
                isFirst = true;
            }
        }
        // Closes a group that runs to the end of the list, where no following non-AccountItem
        // triggers the close.
        if (lastAccountItem != null) {
            lastAccountItem.setPosition(2);
        }
        // A full notify is used because items and their group positions may all have changed.
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the entry list with the current config entries, leaving it empty when
     * buildEntryItems returns null or nothing.
     */
    private void refreshEntryItems() {
        entryItems.clear();
        Collection<AccountItem> items = buildEntryItems();
        if (items == null || items.size() <= 0) {
            return;
        }
        entryItems.addAll(items);
    }

    /**
     * Mirrors the registrations made in initViews, so the managers stop calling into a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PurchaseManager.getInstance().removeCreditsListener(this);
        UserManager.getInstance().removeUserListener(this);
        FeedbackManager.getInstance().removeListener((FeedbackEventListener) this);
        FeedbackManager.getInstance().removeListener((FeedbackCountListener) this);
        AccountObserver.getInstance().removeListener(this);
    }

    /**
     * Updates the header coin text directly, not through the list. The expiry notice shows only
     * when some credits expire soon.
     */
    @Override
    public void onCreditsChanged(CreditsBean creditsBean) {
        mTvCoins.setText(creditsBean.totalAmount + "书币");
        if (creditsBean.expireSoonAmount > 0) {
            mTvLimit.setVisibility(View.VISIBLE);
            mTvLimit.setText(creditsBean.expireSoonAmount + "书币即将过期");
        } else {
            mTvLimit.setVisibility(View.GONE);
        }
    }

    /**
     * A changed message forces the my-feedback row to show its red point.
     */
    @Override
    public void onFeedbackChanged(FeedbackMessage feedbackMessage) {
        refreshUnreadCount(true);
    }

    /**
     * Reads the count off the main thread. A changed count forces a row update so the hint text is
     * refreshed even when the red-point state is the same.
     */
    private void refreshUnreadCount(final boolean needShowRedPoint) {
        addDisposable(Observable.fromCallable((Callable<Integer>) () -> FeedbackManager.getInstance().getUnreadCount())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<Integer>) unreadCount -> {
                    boolean unreadCountChanged = UserFragment.this.unreadCount != unreadCount;
                    UserFragment.this.unreadCount = unreadCount;
                    setRedPointVisibility("my_feedback", needShowRedPoint, unreadCountChanged);
                }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                    Logger.e(tag, throwable);
                }));
    }

    /**
     * Searches the adapter's current items for the row whose type equals key, then updates its red
     * point and notifies only that position. The key may match a plain row or a row inside the
     * header grid.
     */
    private void setRedPointVisibility(String key, boolean showRedPoint, boolean force) {
        Logger.d(tag,
                "UserFragment---setRedPointVisibility() called with: type = [" + key + "], showRedPoint = [" + showRedPoint + "]");
        final int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AccountItem) {
                AccountItem accountItem = (AccountItem) item;
                if (key.equals(accountItem.type)) {
                    // For a plain row, an unchanged state without force stops the whole search,
                    // not just this row.
                    if (!(force || accountItem.showRedPoint != showRedPoint)) {
                        return;
                    }
                    Logger.d(tag, "invoke update showRedPoint, force = [" + force + "]");
                    accountItem.showRedPoint = showRedPoint;
                    if ("my_feedback".equals(key)) {
                        // Recomputed from unreadCount so the hint matches the count just stored by
                        // refreshUnreadCount.
                        accountItem.hint = unreadCount > 0 ? String.format(Locale.CHINA, "%d条消息未读", unreadCount) : "";
                    }
                    adapter.notifyItemChanged(i);
                    break;
                }
            } else if (item instanceof AccountListModel) {
                // Grid items are checked one by one, and the grid's position is notified for each
                // item that changes.
                for (AccountItem accountItem : ((AccountListModel) item).getItems()) {
                    if (accountItem.showRedPoint != showRedPoint && key.equals(accountItem.type)) {
                        accountItem.showRedPoint = showRedPoint;
                        adapter.notifyItemChanged(i);
                    }
                }

            }
        }
    }

    /**
     * The red point is shown only when the feedback page is not already on screen.
     */
    @Override
    public void onUnreadCountChanged(long count) {
        refreshUnreadCount(!FeedbackManager.getInstance().isFeedbackPageShowing());
    }

    /**
     * A result for request code 1000 reloads the recharge plan so the discount label matches the
     * latest packages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            loadRechargePlan();
        }
    }

    /**
     * Ignored when accounts are disabled, since the balance row is then not displayed. Otherwise
     * it updates the shared balanceItem and notifies only the row holding it.
     */
    @Override
    public void onCoinsChanged(int coins) {
        if (!isAccountEnabled()) {
            return;
        }
        balanceItem.setCoins(coins);
        List<Object> items = adapter.getItems();
        if (items != null) {
            adapter.notifyItemChanged(items.indexOf(balanceItem));
        }
    }

    /**
     * Every balance, withdrawal and coin path in this class checks this single switch.
     */
    private boolean isAccountEnabled() {
        return AccountObserver.isEnabled();
    }

}
