/*
 * Full-screen recharge page. The static launchers first make sure the user is logged in, then open
 * this page or the dialog variant with extras for source, success type, requested credits or
 * coupon. initViews registers the two item view holders and fills a three-column grid of plans and
 * a horizontal row of pay ways. The click listeners keep each list at a single selected entry, and
 * initViews then asks lifecycleHelper to load plans. Tapping pay pushes the chosen pay way into
 * planSubject, which subscribeData has wired to a throttled stream that calls requestPay on the
 * main thread with the selected plan and coupon; the cover title fades in as the page scrolls.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.StatusBarUtils.ImmersiveUtil;
import com.lanrera.zxbook.utils.EmptyObserver;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 充值
 * <p>
 * 展示充值套餐列表 {@link RechargePlanBean}
 */
public class RechargePlanActivity extends AbsRechargePlanActivity implements RechargeContract.RechargeView {

    @BindView(R.id.cover_title)
    CommonTitleView mCoverTitle;

    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    /**
     * Entry source read from the intent in initViews (0 if absent), then sent with the
     * page-exposure and package-click reports.
     */
    private int source = 0;

    /**
     * Waits for ensureLoginForUserId to emit; a user id of -1 means login did not complete, so
     * nothing opens. Otherwise it opens this page for a result with request code 1000, passing the
     * source and the success type.
     */
    public static void startActivityForResult(Activity activity, int source, String rechargeSuccessType) {
        UserManager.getInstance().ensureLoginForUserId(activity).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(activity, RechargePlanActivity.class);
                intent.putExtra("recharge_success_type", rechargeSuccessType);
                intent.putExtra("source", source);
                activity.startActivityForResult(intent, 1000);
            }
        }).subscribe(new EmptyObserver());
    }

    /**
     * Same as startActivityForResult but started from the fragment, so the result for request code
     * 1000 is delivered to the fragment; the login check uses the fragment's host activity.
     */
    public static void startFromFragment(Fragment fragment, int source, String rechargeSuccessType) {
        UserManager.getInstance().ensureLoginForUserId(fragment.getActivity()).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(fragment.getContext(), RechargePlanActivity.class);
                intent.putExtra("recharge_success_type", rechargeSuccessType);
                intent.putExtra("source", source);
                fragment.startActivityForResult(intent, 1000);
            }
        }).subscribe(new EmptyObserver());
    }

    /**
     * Plain launch with no credit request: delegates with credits 0.
     */
    public static void startRecharge(Context context, int source, String rechargeSuccessType) {
        startRechargeWithCredits(context, source, rechargeSuccessType, 0);
    }

    /**
     * Launches without expecting a result, putting credits into the credits_request extra; as with
     * the other launchers, it only opens once the login observable emits an id other than -1.
     */
    public static void startRechargeWithCredits(Context context, int source, String rechargeSuccessType, int credits) {
        UserManager.getInstance().ensureLoginForUserId(context).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(context, RechargePlanActivity.class);
                intent.putExtra("recharge_success_type", rechargeSuccessType);
                intent.putExtra("credits_request", credits);
                intent.putExtra("source", source);
                context.startActivity(intent);
            }
        }).subscribe(new EmptyObserver());
    }

    /**
     * Opens this page with the coupon passed as a string in coupon_info and no success type;
     * FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top receive the intent instead of a
     * second copy being stacked.
     */
    public static void startRechargeWithCoupon(Context context, int source, String couponBean) {
        UserManager.getInstance().ensureLoginForUserId(context).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(context, RechargePlanActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("coupon_info", couponBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }).subscribe(new EmptyObserver());
    }

    /**
     * Coupon launch that opens the dialog-style page instead, also single-top.
     */
    public static void startDialogWithCoupon(Context context, int source, String couponBean) {
        UserManager.getInstance().ensureLoginForUserId(context).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(context, RechargePlanDialogActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("coupon_info", couponBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }).subscribe(new EmptyObserver());
    }

    /**
     * Dialog-style launch for a result with the default request code 1000 and no credit request.
     */
    public static void startDialogForResult(Activity activity, int source, String rechargeSuccessType) {
        launchDialog(activity, 0, source, rechargeSuccessType, 1000);
    }

    /**
     * Like startDialogForResult, but the caller picks the request code so it can tell this result
     * apart.
     */
    public static void startDialogForResultWithCode(Activity activity, int source, String rechargeSuccessType, int requestCode) {
        launchDialog(activity, 0, source, rechargeSuccessType, requestCode);
    }

    /**
     * Shared by the dialog launchers: once login succeeds, starts RechargePlanDialogActivity for a
     * result with the success type, source and credit request.
     */
    public static void launchDialog(final Activity activity, final int credits, final int source, final String rechargeSuccessType, final int requestCode) {
        UserManager.getInstance().ensureLoginForUserId(activity).doOnNext(userId -> {
            if (userId != -1L) {
                Intent intent = new Intent(activity, RechargePlanDialogActivity.class);
                intent.putExtra("recharge_success_type", rechargeSuccessType);
                intent.putExtra("source", source);
                intent.putExtra("credits_request", credits);
                activity.startActivityForResult(intent, requestCode);
            }
        }).subscribe(new EmptyObserver());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_plan;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Retry from the error state shows the spinner again and repeats the plan request.
        mStateLayout.setOnRetryClickListener(() -> {
            mStateLayout.showLoading();
            lifecycleHelper.loadRechargePlans();
        });
        mStateLayout.showLoading();
        // The adapters pick row layouts from this registry by item class, so both registrations
        // must happen before any item is added.
        ViewHolderRegistry.getInstance().register(RechargeSimpleItem.class, R.layout.zx_item_recharge_simple, RechargeSimpleViewHolder.class);
        ViewHolderRegistry.getInstance().register(RechargePlanItem.class, R.layout.zx_item_recharge_plan, RechargePlanViewHolder.class);
        ImmersiveUtil.setLightStatusBar(this, false);

        source = getIntent().getIntExtra("source", 0);
        planAdapter = new ItemAdapter();
        // Single selection: every row's selected flag is rewritten so only the tapped position
        // stays true, then the whole grid redraws. The loop casts each item to RechargePlanItem,
        // so the plan list must hold only that type.
        planAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object data, int position) {
                for (int i = 0; i < planAdapter.getItemCount(); i++) {
                    RechargePlanItem item = (RechargePlanItem) planAdapter.getItem(i);
                    item.selected = (position == i);
                }
                planAdapter.notifyDataSetChanged();
                if (data instanceof RechargePlanItem) {
                    RechargePlanItem rechargePlanItem = (RechargePlanItem) data;
                    // Shows the coupon usable for the tapped plan and reports the click; special
                    // plans are reported with an empty title.
                    showCouponInfo(rechargePlanItem, ((RechargePlanItem) data).getUsableCoupon());
                    reportPackageClick(source, rechargePlanItem.id, rechargePlanItem.special ? "" : rechargePlanItem.title,
                            rechargePlanItem.money, rechargePlanItem.credits, rechargePlanItem.creditsGift,
                            rechargePlanItem.planId);
                } else {
                    Logger.d(tag, "data cast to RechargePlanItem failed");
                }
            }
        });
        mRechargeOptionList.setAdapter(planAdapter);
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        lifecycleHelper.loadRechargePlans();

        payWayAdapter = new ItemAdapter();
        // Same single-selection scheme for pay ways, written to the wrapped RechargeItem so the
        // pay button can read it.
        payWayAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ItemEvent event, Object data, int position) {
                for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
                    if (data instanceof RechargeSimpleItem) {
                        RechargeSimpleItem item = (RechargeSimpleItem) payWayAdapter.getItem(i);
                        item.item.selected = (position == i);
                    }
                }
                payWayAdapter.notifyDataSetChanged();
            }
        });
        mPayWayList.setAdapter(payWayAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Adds a left gap before every pay way except the first: positions 1 and 2 get
        // zx_distance_32 on their left while position 0 stays flush.
        mPayWayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position > 0)
                    outRect.left = (int) AppUtils.getDimension(R.dimen.zx_distance_32);
            }
        });
        mPayWayList.setLayoutManager(layoutManager);
        setupPayButton();

        HashMap<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(source));
        StatTracker2.track("page_exposed", "recharge_activity", params);

        // The coupon row opens the coupon list tagged activity.
        mRlcoupons.setOnClickListener((v) -> {
            openCouponList("activity");
        });
    }

    /**
     * Rebuilds the pay-way row from scratch each time a list arrives; an empty list leaves the row
     * empty.
     */
    @Override
    public void showPayTypes(List<RechargeItem> items) {
        payWayAdapter.clear();
        for (RechargeItem item : items) {
            payWayAdapter.add(new RechargeSimpleItem(item));
        }
        payWayAdapter.notifyDataSetChanged();
    }

    private void setupPayButton() {
        // Finds the selected pay way, checks that its app is installed and emits it on
        // planSubject. planSubject is only set once subscribeData has subscribed, so clicks depend
        // on that having happened. With SKIP_INSTALL_CHECK or DEBUG_MODE every pay way is emitted
        // without the selection or install check, and throttleFirst forwards only the first of
        // them.
        mBtnPay.setOnClickListener((v) -> {
            int choice = 0;
            for (int i = 0; i < payWayAdapter.getItemCount(); i++) {
                RechargeSimpleItem simpleItem = (RechargeSimpleItem) payWayAdapter.getItem(i);
                RechargeItem rechargeItem = simpleItem.item;
                if (BuildFlags.SKIP_INSTALL_CHECK || BuildFlags.DEBUG_MODE) {
                    planSubject.onNext(rechargeItem);
                    choice = i;
                    continue;
                }
                if (!rechargeItem.selected) {
                    continue;
                }
                // A missing app shows a one-button prompt naming the pay way and ends the click
                // without paying.
                if (!PackageUtil.checkInstall(this, rechargeItem.packageName)) {
                    new AlertDialogs.AlertDialogBuilder(this).setMessage("请先安装" + rechargeItem.label)
                            .setPositiveText("确定").setPositiveTextColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                            .setPositiveListener((dialog, which) -> dialog.dismiss()).create().show();
                    return;
                }
                planSubject.onNext(rechargeItem);
                choice = i;
            }
            Logger.d(tag, "choice = " + choice);
        });
        // Scroll distance over which the title fades in: alpha is scrollY / threshold, so with a
        // threshold of 264 px a scroll of 132 px gives 0.5.
        int threshold = (int) ResourceUtils.getDimension(R.dimen.zx_distance_88);

        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)
                -> mCoverTitle.setAlpha((float) scrollY / threshold));

        mCoverTitle.setBackListener((v) -> finish());
    }

    /**
     * planSubject is captured when Observable.create runs for this subscription, which happens
     * right here because no scheduler delays it. throttleFirst keeps the first item in each 800 ms
     * window, so repeat taps inside it do not call requestPay again. The selected plan and coupon
     * are read when the item arrives on the main thread; errors are only logged.
     */
    @Override
    public void subscribeData() {
        super.subscribeData();
        // 点击支付时经 planSubject 发出所选支付方式，在主线程发起支付
        addDisposable(Observable.<RechargeItem>create(emitter -> planSubject = emitter)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(item -> lifecycleHelper.requestPay(item, getSelectedPlan(), getSelectedCouponId()),
                        e -> Logger.e(tag, "init recharge exception : " + e)));
    }

    /**
     * The full-screen page is not the dialog style.
     */
    @Override
    public boolean isPayDialogStyle() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }


}
