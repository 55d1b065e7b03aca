/*
 * Binds SpecialPackageViewHolder's tip, price and amount text views by id, failing at once if the
 * row layout lacks one. unbind nulls the three fields, and a repeat call throws.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class SpecialPackageViewHolder_ViewBinding implements Unbinder {
  private SpecialPackageViewHolder target;

  @UiThread
  public SpecialPackageViewHolder_ViewBinding(SpecialPackageViewHolder target, View source) {
    this.target = target;

    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialPackageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTip = null;
    target.tvPrice = null;
    target.tvAmount = null;
  }
}
