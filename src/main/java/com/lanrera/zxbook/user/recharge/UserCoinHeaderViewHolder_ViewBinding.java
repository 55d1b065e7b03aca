/*
 * Assigns UserCoinHeaderViewHolder's coins, tip and recharge-button views from its item view,
 * throwing if an id is absent or of another type. unbind clears them, and once target is null a
 * further call throws.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class UserCoinHeaderViewHolder_ViewBinding implements Unbinder {
  private UserCoinHeaderViewHolder target;

  @UiThread
  public UserCoinHeaderViewHolder_ViewBinding(UserCoinHeaderViewHolder target, View source) {
    this.target = target;

    target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.btnRecharge = Utils.findRequiredViewAsType(source, R.id.btn_recharge, "field 'btnRecharge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCoinHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoins = null;
    target.tvTip = null;
    target.btnRecharge = null;
  }
}
