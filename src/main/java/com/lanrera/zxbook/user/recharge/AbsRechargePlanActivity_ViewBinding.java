/*
 * Binds the recharge screen's views: the constructor finds each required view by id in the source
 * view and assigns it to the matching activity field. unbind clears those fields and drops the
 * target. The binding is built from a view that already holds the layout, and unbind may run only
 * once.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.StateLayout;

public class AbsRechargePlanActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null so that a second call can be detected.
   */
  private AbsRechargePlanActivity target;

  @UiThread
  public AbsRechargePlanActivity_ViewBinding(AbsRechargePlanActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type, and
    // the field description string goes into that error message.
    target.mRechargeOptionList = Utils.findRequiredViewAsType(source, R.id.recharge_option_list, "field 'mRechargeOptionList'", RecyclerView.class);
    target.mPayWayList = Utils.findRequiredViewAsType(source, R.id.pay_way_list, "field 'mPayWayList'", RecyclerView.class);
    target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", TextView.class);
    target.mTvCouponMoney = Utils.findRequiredViewAsType(source, R.id.tv_coupon_money, "field 'mTvCouponMoney'", TextView.class);
    target.mTvCouponDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_coupon_discount_price, "field 'mTvCouponDiscountPrice'", TextView.class);
    target.mTvCouponsStatus = Utils.findRequiredViewAsType(source, R.id.tv_coupons_status, "field 'mTvCouponsStatus'", TextView.class);
    target.mTvDiscountRate = Utils.findRequiredViewAsType(source, R.id.tv_discount_rate, "field 'mTvDiscountRate'", TextView.class);
    target.mLlCoupon = Utils.findRequiredViewAsType(source, R.id.ll_coupon, "field 'mLlCoupon'", LinearLayout.class);
    target.mRlcoupons = Utils.findRequiredViewAsType(source, R.id.rl_coupons, "field 'mRlcoupons'", RelativeLayout.class);
    target.mIvMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mIvMore'", ImageView.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbsRechargePlanActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views once it is unbound.
    target.mRechargeOptionList = null;
    target.mPayWayList = null;
    target.mBtnPay = null;
    target.mTvCouponMoney = null;
    target.mTvCouponDiscountPrice = null;
    target.mTvCouponsStatus = null;
    target.mTvDiscountRate = null;
    target.mLlCoupon = null;
    target.mRlcoupons = null;
    target.mIvMore = null;
    target.mStateLayout = null;
  }
}
