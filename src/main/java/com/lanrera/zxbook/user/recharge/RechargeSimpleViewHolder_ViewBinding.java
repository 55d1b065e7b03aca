/*
 * Looks up the tv_charge_item checkbox of RechargeSimpleViewHolder and stores it in mCheckBox,
 * throwing if it is missing or not a CheckBox. unbind clears the target and then the field, and a
 * second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RechargeSimpleViewHolder_ViewBinding implements Unbinder {
  private RechargeSimpleViewHolder target;

  @UiThread
  public RechargeSimpleViewHolder_ViewBinding(RechargeSimpleViewHolder target, View source) {
    this.target = target;

    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.tv_charge_item, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSimpleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
  }
}
