/*
 * Looks up the five tile views of RechargePlanViewHolder by id and stores them in its fields; a
 * missing or wrongly typed view makes the constructor throw with the field named in the message.
 * unbind drops the target first and then nulls each field, so the holder no longer references its
 * views, and a second call throws IllegalStateException.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RechargePlanViewHolder_ViewBinding implements Unbinder {
  private RechargePlanViewHolder target;

  @UiThread
  public RechargePlanViewHolder_ViewBinding(RechargePlanViewHolder target, View source) {
    this.target = target;

    // The container is used only as a plain View, so it is looked up without a type check.
    target.mRechargeItemContainer = Utils.findRequiredView(source, R.id.recharge_item_container, "field 'mRechargeItemContainer'");
    target.mRechargeAmount = Utils.findRequiredViewAsType(source, R.id.recharge_amount, "field 'mRechargeAmount'", TextView.class);
    target.mCreditAmount = Utils.findRequiredViewAsType(source, R.id.credit_amount, "field 'mCreditAmount'", TextView.class);
    target.mCreditGiftAmount = Utils.findRequiredViewAsType(source, R.id.credit_gift_amount, "field 'mCreditGiftAmount'", TextView.class);
    target.mTvRechargeTip = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tip, "field 'mTvRechargeTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargePlanViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRechargeItemContainer = null;
    target.mRechargeAmount = null;
    target.mCreditAmount = null;
    target.mCreditGiftAmount = null;
    target.mTvRechargeTip = null;
  }
}
