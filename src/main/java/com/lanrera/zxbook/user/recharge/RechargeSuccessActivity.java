/*
 * Shows the screen that follows a recharge. It reads the user's coin balance on an IO thread and
 * shows it, then checks whether the current user has a bound account. For an unbound user it hides
 * both action buttons, shows a tip with the award credits and adds a bind-account fragment to the
 * module container, and leaving by either back route asks for confirmation first. For a bound user
 * it loads recommended books from the network into a four-column grid, each item carrying a
 * book-detail route link. Every lookup runs off the main thread, delivers on the main thread and
 * is handed to addDisposable; failures are only logged.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.AlertDialogs;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class RechargeSuccessActivity extends SwipeBackActivity {

    /**
     * These view fields are filled by RechargeSuccessActivity_ViewBinding and stay null until that
     * binding runs.
     */
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.coins_tip)
    TextView mCoinsTip;
    @BindView(R.id.btn_complete)
    TextView mBtnComplete;
    @BindView(R.id.btn_recharge_continue)
    TextView mBtnRechargeContinue;
    @BindView(R.id.module_tip)
    TextView mModuleTip;
    @BindView(R.id.module_container)
    FrameLayout mModuleContainer;
    @BindView(R.id.recommend_list)
    RecyclerView mRecommendList;

    /**
     * Launches the screen with no extras; it reads everything it shows from the user, guest and
     * purchase managers.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_success;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getUserCoins runs on Schedulers.io() and the text is set on the main thread, because
        // views may only be touched there. With totalAmount 1200 the tip reads as a balance of
        // 1200 coins. On error the tip keeps its layout text and the failure is logged at debug
        // level.
        addDisposable(Observable
                .fromCallable((Callable<CreditsBean>) () -> {
                    long userId = UserManager.getInstance().getUserId();
                    return PurchaseManager.getInstance().getUserCoins(userId);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<CreditsBean>) credits -> {
                    mCoinsTip.setText(String.format(Locale.CHINA, "当前余额：%d书币", credits.totalAmount));
                }, (io.reactivex.functions.Consumer<Throwable>) e -> Logger.d(tag, e)));

        // Listeners are attached right away, so the buttons work before the balance arrives.
        bindListeners();
    }

    private void bindListeners() {
        // The title bar's back and the system back both go through checkBindAndExit, so both get
        // the same unbound-account check.
        mTitleView.setBackListener(view -> checkBindAndExit());

        mBtnComplete.setOnClickListener(v -> {
            finish();
        });

        // finish only marks this activity to close, so it is still a valid Context for starting
        // the plan screen. Closing it first keeps this screen out of the back stack behind the
        // plan screen.
        mBtnRechargeContinue.setOnClickListener(v -> {
            finish();
            RechargePlanActivity.startRecharge(this, 6, "normal");
        });
    }

    /**
     * Without this override, system back would close the screen at once and skip the bind
     * reminder.
     */
    @Override
    public void onBackPressed() {
        checkBindAndExit();
    }

    /**
     * Loads the current user off the main thread and then either closes or asks first. If the
     * lookup fails, the error is logged and the screen stays open, so the user has to press back
     * again.
     */
    private void checkBindAndExit() {
        addDisposable(Observable
                .fromCallable((Callable<User>) () -> UserManager.getInstance().getCurrentUser())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<User>) user -> {
                    // An unbound user gets the dialog, and only its positive button ends the
                    // screen.
                    if (!GuestManager.getInstance().hasBindAccount(user)) {
                        showUnbindDialog();
                    } else {
                        finish();
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) e -> Logger.w(tag, e)));
    }

    /**
     * Builds the leave-anyway prompt. Both buttons dismiss the dialog; any other button leaves the
     * user on this screen, where the bind module is still shown.
     */
    private void showUnbindDialog() {
        new AlertDialogs.AlertDialogBuilder(this)
                .setMessage("绑定账号可以保证余额安全，确定不绑定吗？")
                .setPositiveTextColor(ResourceUtils.getColor(R.color.zx_color_black_20))
                .setPositiveText(ResourceUtils.getString(R.string.zx_confirm))
                .setNegativeTextColor(ResourceUtils.getColor(R.color.zx_color_red_100))
                .setNegativeText(ResourceUtils.getString(R.string.zx_cancel))
                .setOnClickListener((dialog, which) -> {
                    dialog.dismiss();
                    // confirming leaves without binding
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                })
                .create()
                .showDialog();
    }

    /**
     * Picks the lower module from the bind state. When unbound, it hides the buttons, shows the
     * award tip and embeds BindAccountItemsFragment. When bound, it shows the recommendation tip
     * and requests the list. If the user lookup fails, the error is logged and neither module is
     * set up.
     */
    @Override
    public void initData() {
        addDisposable(Observable
                .fromCallable((Callable<User>) () -> UserManager.getInstance().getCurrentUser())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<User>) user -> {
                    boolean hasBindAccount = GuestManager.getInstance().hasBindAccount(user);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    if (!hasBindAccount) {
                        // With both buttons gone, the back routes are the only way out, and both
                        // run the bind check.
                        mBtnComplete.setVisibility(View.GONE);
                        mBtnRechargeContinue.setVisibility(View.GONE);
                        // The award total comes from GuestManager. With 100 credits the tip offers
                        // 100 more coins for binding.
                        int bookCion = GuestManager.getInstance().getTotalAwardCredits();
                        mModuleTip.setText(String.format(Locale.CHINA, "绑定账号可再领%d书币", bookCion));

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mModuleContainer.getLayoutParams();
                        // dip2px turns dp into pixels for this device: 40dp on top and 24dp on
                        // each side around the embedded fragment.
                        layoutParams.topMargin = DeviceUtils.dip2px(this, 40);
                        layoutParams.leftMargin = DeviceUtils.dip2px(this, 24);
                        layoutParams.rightMargin = DeviceUtils.dip2px(this, 24);

                        // The "type" argument set to "type_pop" is passed to the fragment through
                        // BaseFragment.newInstance.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "type_pop");
                        BindAccountItemsFragment bindFragment = BaseFragment.newInstance(bundle, BindAccountItemsFragment.class
                        );
                        // This callback arrives asynchronously and can run after the activity
                        // state has been saved, when a plain commit() would throw
                        // IllegalStateException.
                        fragmentManager.beginTransaction()
                                .add(R.id.module_container, bindFragment)
                                .commitAllowingStateLoss();
                    } else {
                        mModuleTip.setText("根据你的喜好推荐");
                        loadRecommendList();
                    }
                }, (io.reactivex.functions.Consumer<Throwable>) e -> Logger.w(tag, e)));
    }

    /**
     * Requests the recharge-success recommendations through BookApiService and passes the result
     * to showRecommendList on the main thread. A failure is logged at debug level, and the list
     * stays without an adapter.
     */
    private void loadRecommendList() {
        addDisposable(ApiServiceFactory.getInstance()
                .create(BookApiService.class)
                .getRechargeSuccessRecommend()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>) bean -> {
                    showRecommendList(bean);
                }, (io.reactivex.functions.Consumer<Throwable>) e -> {
                    Logger.d(tag, e);
                }));
    }

    /**
     * A null or empty value returns before the padding and adapter are set, so the list area stays
     * empty.
     */
    private void showRecommendList(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> bean) {
        List<HomePageBean.ModuleBean.ItemsBean> value = bean.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }

        //pad
        mRecommendList.setPadding(
                DeviceUtils.dip2px(this, 16),
                0,
                DeviceUtils.dip2px(this, 16),
                DeviceUtils.dip2px(this, 20));

        // The mapping from RechargeRecommendItem to its layout and holder is registered before the
        // adapter is built, so the adapter can create RechargeSuccessRecommendViewHolder rows for
        // these items.
        ViewHolderRegistry.getInstance().register(RechargeRecommendItem.class, R.layout.zx_item_recharge_success_recommend, RechargeSuccessRecommendViewHolder.class);
        List<RechargeRecommendItem> items = toRecommendItems(value);

        ItemAdapter adapter = new ItemAdapter();
        adapter.setItems(items);

        mRecommendList.setAdapter(adapter);
        // Four columns: eight books fill two rows.
        mRecommendList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    /**
     * Builds one item per bean, in order; an empty input gives an empty list.
     */
    private List<RechargeRecommendItem> toRecommendItems(List<HomePageBean.ModuleBean.ItemsBean> beans) {
        List<RechargeRecommendItem> result = new ArrayList<>();
        for (HomePageBean.ModuleBean.ItemsBean bean : beans) {
            RechargeRecommendItem item = new RechargeRecommendItem();
            item.name = bean.name;
            item.coverUrl = bean.coverUrl;
            item.bookMark = bean.bookMark;
            // For bookId 123 the link is the "/bookdetail" route with query bookId=123.
            // RechargeSuccessRecommendViewHolder parses this string and hands it to
            // Router2.handleUri when the item is tapped.
            item.link = Router2.buildUri("/bookdetail")
                    .appendQueryParameter("bookId", String.valueOf(bean.bookId))
                    .build()
                    .toString();

            result.add(item);
        }
        return result;
    }
}
