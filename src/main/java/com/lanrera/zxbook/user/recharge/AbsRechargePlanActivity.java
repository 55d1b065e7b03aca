/*
 * Base screen for choosing a recharge plan, a coupon and a payment way. A RechargePlanPresenter
 * does the loading and calls back through the RechargeView methods. initData reads the success
 * route and the required credits from the intent. showPlans preselects a plan, shows its coupon
 * state and then asks the presenter for pay channels. Within this class only showCouponInfo writes
 * the selected plan and coupon, which getSelectedCouponId and openCouponList read; dismissLoading
 * routes to the success outcome, and onDestroy disposes the presenter.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ListItem;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.router.Router2;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.utils.UpdateChecker;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbsRechargePlanActivity extends SwipeBackActivity implements RechargeContract.RechargeView {

    @BindView(R.id.btn_pay)
    TextView mBtnPay;
    @BindView(R.id.pay_way_list)
    RecyclerView mPayWayList;
    @BindView(R.id.recharge_option_list)
    RecyclerView mRechargeOptionList;
    @BindView(R.id.tv_coupon_money)
    TextView mTvCouponMoney;
    @BindView(R.id.tv_coupon_discount_price)
    TextView mTvCouponDiscountPrice;
    @BindView(R.id.tv_coupons_status)
    TextView mTvCouponsStatus;
    @BindView(R.id.tv_discount_rate)
    TextView mTvDiscountRate;
    @BindView(R.id.ll_coupon)
    LinearLayout mLlCoupon;
    @BindView(R.id.rl_coupons)
    RelativeLayout mRlcoupons;
    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    /**
     * Created in onCreate and disposed in onDestroy; showPlans uses it to load pay channels.
     */
    RechargePlanPresenter lifecycleHelper;

    protected ItemAdapter planAdapter;
    protected ItemAdapter payWayAdapter;

    /**
     * Coupon currently chosen, or null when none is; within this class it is set only through
     * showCouponInfo.
     */
    RechargePlanBean.RechargeCouponBean selectedCoupon;
    RechargePlanItem selectedPlan;

    protected ObservableEmitter<RechargeItem> planSubject;

    protected String rechargeSuccessType;

    /**
     * Credits the preselected plan should cover, taken from the "credits_request" extra, or 0 when
     * the extra is absent.
     */
    public int creditsRequest;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate so it already exists for anything the base onCreate calls.
        lifecycleHelper = new RechargePlanPresenter(this);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so an override sees the base setup already done.
        subscribeData();
    }

    /** Subscribes the screen's streams once its views and data are set up. */
    public void subscribeData() {
    }

    @Override
    public void dismissLoading() {
        // A switch on a null String throws, so initData must have set rechargeSuccessType first.
        // "reader" checks for a bind prompt, "normal" opens the success screen, and any other
        // value shows a toast and closes.
        switch (rechargeSuccessType) {
            case "reader":
                checkFirstChargeBind();
                break;
            case "normal":
                RechargeSuccessActivity.start(this);
                finish();
                break;
            default:
                showSuccessAndFinish();
        }
    }

    private void checkFirstChargeBind() {
        // The account lookups run on the IO scheduler and the result is handled on the main
        // thread; doFinally finishes the activity however the chain ends, including an error that
        // is only logged.
        addDisposable(Observable.just(true)
                .map(ignored -> {
                    User user = UserManager.getInstance().getCurrentUser();
                    boolean hasGuest = GuestManager.getInstance().hasGuestAccount(user.id);
                    boolean hasBind = GuestManager.getInstance().hasBindAccount(user);
                    // The bind prompt is due only when the user has a guest account and no bound
                    // account.
                    return hasGuest && !hasBind;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::finish)
                .subscribe(showBind -> {
                    if (showBind) {
                        FirstChargeTipBindAccountActivity.start(this);
                    } else {
                        showSuccessAndFinish();
                    }

                }, e -> Logger.d(tag, e)));
    }

    private void showSuccessAndFinish() {
        ToastUtil.show("充值成功", R.drawable.zx_ic_toast_success);
        finish();
    }

    @Override
    public void initData() {
        rechargeSuccessType = getIntent().getStringExtra("recharge_success_type");
        // A missing or empty extra falls back to "normal", so dismissLoading opens the success
        // screen.
        if (TextUtils.isEmpty(rechargeSuccessType)) {
            rechargeSuccessType = "normal";
        }
        // With the default of 0, any plan with non-negative total credits qualifies, so
        // markAffordablePlans selects the first plan in comparator order.
        creditsRequest = getIntent().getIntExtra("credits_request", 0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String selectedCouponStr = intent.getStringExtra("coupon_info");
        // This local shadows the field; showCouponInfo stores it and pairs it with the plan
        // already selected.
        RechargePlanBean.RechargeCouponBean selectedCoupon = JsonUtil.fromJson(selectedCouponStr, RechargePlanBean.RechargeCouponBean.class);
        showCouponInfo(selectedPlan,selectedCoupon);
    }

    /**
     * Sends a click_recharge_package event with every argument converted to a string property.
     */
    protected void reportPackageClick(int source, int id, String name, int price, int rechargeNumber, int giftNumber, int planId) {
        Map<String, String> props = new HashMap<>();
        props.put("source", String.valueOf(source));
        props.put("package_id", String.valueOf(id));
        props.put("package_name", name);
        props.put("package_price", String.valueOf(price));
        props.put("package_recharge_coins_number", String.valueOf(rechargeNumber));
        props.put("package_gift_coins_number", String.valueOf(giftNumber));
        props.put("plan_id", String.valueOf(planId));
        StatTracker2.trackEvent("click_recharge_package", "recharge_package", props);
    }

    /**
     * Linear scan that returns the first plan row flagged as selected, skipping rows that are not
     * plans, or null when no row is selected.
     */
    protected RechargePlanItem getSelectedPlan() {
        RechargePlanItem selectedPlanItem = null;
        int itemCount = planAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Object listItem = planAdapter.getItem(i);
            if (listItem instanceof RechargePlanItem) {
                RechargePlanItem rechargePlanItem = (RechargePlanItem) listItem;
                if (rechargePlanItem.selected) {
                    selectedPlanItem = rechargePlanItem;
                    break;
                }
            }
        }
        return selectedPlanItem;
    }

    protected int getSelectedCouponId() {
        // 0 stands for "no coupon" and is the value the coupon page receives as couponId.
        return selectedCoupon == null ? 0 :selectedCoupon.id;
    }


    /**
     * 显示充值方案
     *
     * @param options 充值方案
     */
    @Override
    public void showPlans(List<RechargePlanItem> options) {
        // Missing or empty plans show the empty state and return before any pay channels are
        // loaded.
        if (options == null || options.isEmpty()) {
            mStateLayout.showEmpty();
            return;
        }
        // Selection is marked before setItems so the rows are drawn with it.
        markAffordablePlans(options);
        planAdapter.setItems(options);
        planAdapter.notifyDataSetChanged();
        // markAffordablePlans leaves exactly one plan selected in a non-empty list, so this shows
        // that plan's coupon state with its usable coupon.
        for (RechargePlanItem plan : options) {
            if (plan.selected) {
                showCouponInfo(plan,plan.getUsableCoupon());
            }
        }
        lifecycleHelper.loadPayChannels();
        mStateLayout.showContent();
    }

    /**
     * Sorts a copy, so the caller's order stays unchanged, while the flags land on the shared
     * items. The first plan in comparator order whose total credits reach creditsRequest is
     * selected and all others are cleared; e.g. totals 300, 600, 1000 with a request of 500 select
     * 600. If no plan qualifies, the first plan in comparator order is selected.
     */
    private void markAffordablePlans(List<RechargePlanItem> options) {
        boolean selected = false;
        List<RechargePlanItem> plans = new ArrayList<>(options);
        Collections.sort(plans, RechargePlanItem.PLAN_COMPARATOR);
        for (RechargePlanItem item : plans) {
            // Once one plan is chosen, !selected forces every later plan to false.
            item.selected = !selected && item.getTotalCredits() >= creditsRequest;
            selected |= item.selected;
        }
        if (!selected && plans.size() > 0) {
            plans.get(0).selected = true;
        }
    }


    @Override
    public void showError() {
        mStateLayout.showError();
    }


    /**
     * Stores the plan and coupon, then shows one of three states: the plan has no coupons, a
     * coupon is chosen, or coupons exist but none is chosen. planItem must not be null because its
     * coupons are read.
     */
    protected void showCouponInfo(RechargePlanItem planItem, RechargePlanBean.RechargeCouponBean coupon) {
        selectedPlan = planItem;
        selectedCoupon = coupon;
        // "#.##" keeps at most two decimals and drops trailing zeros, so 50.0 prints as 50 and 8.5
        // as 8.5.
        DecimalFormat df = new DecimalFormat("#.##");
        if (selectedPlan.coupons == null || selectedPlan.coupons.isEmpty()) {
            mLlCoupon.setVisibility(View.GONE);
            mTvCouponDiscountPrice.setVisibility(View.GONE);
            mTvCouponsStatus.setVisibility(View.VISIBLE);
            mTvCouponsStatus.setTextColor(AppUtils.getColor(R.color.zx_color_black_20));
            mTvCouponsStatus.setText("暂无可用优惠券");
        } else {
            if (selectedCoupon != null) {
                mLlCoupon.setVisibility(View.VISIBLE);
                mTvCouponDiscountPrice.setVisibility(View.VISIBLE);
                mTvCouponsStatus.setVisibility(View.GONE);
                // Amounts are divided by 100; e.g. money 5000 shows as 满50元 and discountMoney 4250
                // as 折扣价：42.5元.
                float money = selectedCoupon.money/100F;
                mTvCouponMoney.setText("满" + df.format(money) + "元");
                // discountRate is divided by 10, e.g. 85 shows as 8.5折.
                float rate = (float) selectedCoupon.discountRate / 10;
                mTvDiscountRate.setText(df.format(rate) + "折");
                rate = selectedCoupon.discountMoney / 100F;
                mTvCouponDiscountPrice.setText("折扣价：" + df.format(rate) + "元");
                mTvCouponDiscountPrice.setSelected(true);
            } else {
                mTvCouponDiscountPrice.setVisibility(View.VISIBLE);
                mLlCoupon.setVisibility(View.GONE);
                mTvCouponsStatus.setVisibility(View.VISIBLE);
                mTvCouponsStatus.setTextColor(AppUtils.getColor(R.color.zx_color_red_100));
                // The status shows the plan's coupon count, e.g. 3张优惠券可用, next to the original
                // price taken from the plan's money.
                mTvCouponsStatus.setText(selectedPlan.coupons.size() + "张优惠券可用");
                float price = selectedPlan.money/100F;
                mTvCouponDiscountPrice.setText("原价：" + df.format(price) + "元");
                mTvCouponDiscountPrice.setSelected(false);
            }
        }
    }

    protected void openCouponList(String couponType) {
        // Does nothing while an update check is in progress.
        if (UpdateChecker.getInstance().isChecking()) {
            return;
        }
        Uri.Builder builder = Router2.buildUri("/website");
        RechargePlanItem rechargePlanItem = getSelectedPlan();
        // packageId is null when no plan is selected.
        String pkgId = rechargePlanItem != null ? String.valueOf(rechargePlanItem.id) : null;
        // The coupon page URL, carrying select mode, the plan id, the current coupon id and the
        // coupon type, is passed whole as the url parameter of the /website route.
        builder.appendQueryParameter("url", Uri.parse(Config.COUPONS_URL.getValue())
                .buildUpon()
                .appendQueryParameter("pageType", "select")
                .appendQueryParameter("packageId", pkgId)
                .appendQueryParameter("couponId", String.valueOf(getSelectedCouponId()))
                .appendQueryParameter("type", couponType)
                .toString());
        builder.appendQueryParameter("title", "全部优惠券");
        Router2.handleUri(this, builder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's work after the base teardown.
        lifecycleHelper.dispose();
    }
}
