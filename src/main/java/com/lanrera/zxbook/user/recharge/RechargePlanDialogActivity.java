/*
 * Dialog-style variant of the recharge page, with the same plan grid, pay-way row and throttled
 * pay stream as RechargePlanActivity but a fixed report source of 1 and no fading title. The
 * launchers in RechargePlanActivity open it with a success type, source and credit request, or
 * with a coupon extra. initViews wires both lists and asks lifecycleHelper for plans.
 * subscribeData must run before the pay button can emit because it sets planSubject, and a tap on
 * content_container closes the page.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderRegistry;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.view.dialog.AlertDialogs;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 充值页面
 *
 * 展示充值套餐 {@link RechargePlanBean}
 */
public class RechargePlanDialogActivity extends AbsRechargePlanActivity implements RechargeContract.RechargeView {

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_plan_dialog;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setDialogStyle(false);
        // Retry from the error state shows the spinner again and repeats the plan request.
        mStateLayout.setOnRetryClickListener(() -> {
            mStateLayout.showLoading();
            lifecycleHelper.loadRechargePlans();
        });
        // Row layouts are chosen by item class from this registry, so registration has to precede
        // filling the adapters.
        ViewHolderRegistry.getInstance().register(RechargeSimpleItem.class, R.layout.zx_item_recharge_simple, RechargeSimpleViewHolder.class);
        ViewHolderRegistry.getInstance().register(RechargePlanItem.class, R.layout.zx_item_recharge_plan, RechargePlanViewHolder.class);

        planAdapter = new ItemAdapter();
        // Keeps exactly the tapped plan selected by rewriting every flag, then redraws; every item
        // is cast to RechargePlanItem, so only that type may be in the grid.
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
                    showCouponInfo(rechargePlanItem, ((RechargePlanItem) data).getUsableCoupon());
                    // Always reports source 1 here, whatever the intent carried; special plans are
                    // reported with an empty title.
                    reportPackageClick(1, rechargePlanItem.id, rechargePlanItem.special ? "" : rechargePlanItem.title,
                            rechargePlanItem.money, rechargePlanItem.credits, rechargePlanItem.creditsGift,
                            rechargePlanItem.planId);
                } else {
                    Logger.d(tag, "data cast to RechargePlanItem failed");
                }
            }
        });
        mRechargeOptionList.setAdapter(planAdapter);
        mRechargeOptionList.setLayoutManager(new GridLayoutManager(this, 3));
        mStateLayout.showLoading();
        lifecycleHelper.loadRechargePlans();

        payWayAdapter = new ItemAdapter();
        // Same single selection for pay ways, stored on the wrapped RechargeItem that the pay
        // button reads.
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
        mPayWayList.setLayoutManager(layoutManager);
        // Gap of zx_distance_28 to the left of every pay way but the first, so position 0 stays
        // flush.
        mPayWayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position > 0)
                    outRect.left = (int) AppUtils.getDimension(R.dimen.zx_distance_28);
            }
        });
        setupPayButton();

        HashMap<String, String> params = new HashMap<>();
        // Exposure event tagged recharge_dialog_activity, with the source fixed at 1.
        params.put("source", String.valueOf(1));
        StatTracker2.track("page_exposed", "recharge_dialog_activity", params);

        findViewById(R.id.content_container).setOnClickListener(v -> finish());

        // INVISIBLE hides the more icon but keeps its space in the layout.
        mIvMore.setVisibility(View.INVISIBLE);
    }

    private void setupPayButton() {
        // Emits the selected pay way after checking its app is installed; with SKIP_INSTALL_CHECK
        // or DEBUG_MODE every pay way is emitted unchecked and only the first passes the throttle.
        // planSubject must already be set by subscribeData.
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
                // A missing app shows a one-button prompt naming the pay way and stops without
                // paying.
                if (!PackageUtil.checkInstall(this, rechargeItem.packageName)) {
                    new AlertDialogs.AlertDialogBuilder(this)
                            .setMessage("请先安装" + rechargeItem.label)
                            .setPositiveText("确定")
                            .setPositiveTextColor(ResourceUtils.getColor(R.color.zx_color_black_40))
                            .setPositiveListener((dialog, which) -> dialog.dismiss()).create()
                            .show();
                    return;
                }
                planSubject.onNext(rechargeItem);
                choice = i;
            }
            Logger.d(tag, "choice = " + choice);
        });
    }

    /**
     * Subscribing here runs the create lambda at once and stores the emitter in planSubject.
     * throttleFirst keeps the first item per 1000 ms window, a longer window than the full page's
     * 800 ms. The selected plan and coupon are read when the item reaches the main thread.
     */
    @Override
    public void subscribeData() {
        super.subscribeData();

        // 点击支付时经 planSubject 发出所选支付方式，在主线程发起支付
        addDisposable(Observable.<RechargeItem>create(emitter -> planSubject = emitter)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        item -> lifecycleHelper.requestPay(item, getSelectedPlan(), getSelectedCouponId()),
                        e -> Logger.e(tag, "init recharge exception : " + e)
                ));
    }

    /**
     * Replaces the whole pay-way row with the delivered list; an empty list leaves it empty.
     */
    @Override
    public void showPayTypes(List<RechargeItem> items) {
        payWayAdapter.clear();
        for (RechargeItem item : items) {
            payWayAdapter.add(new RechargeSimpleItem(item));
        }
        payWayAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
