/*
 * Looks up the coin and tip TextViews and the divider of a CoinsDetailViewHolder row by id, and
 * releases them in unbind. The two text fields are checked to be TextViews, while divider is taken
 * as a plain View with no type check. unbind nulls target before the fields, so calling it a
 * second time throws IllegalStateException.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class CoinsDetailViewHolder_ViewBinding implements Unbinder {
  private CoinsDetailViewHolder target;

  @UiThread
  public CoinsDetailViewHolder_ViewBinding(CoinsDetailViewHolder target, View source) {
    this.target = target;

    target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinsDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoins = null;
    target.tvTip = null;
    target.divider = null;
  }
}
