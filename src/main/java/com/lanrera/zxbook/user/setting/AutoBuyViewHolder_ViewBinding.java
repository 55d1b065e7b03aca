/*
 * Binds AutoBuyViewHolder's title text and switch image to views in the row layout. The
 * constructor finds each required view by id and assigns it to the holder. unbind clears both
 * fields and can only be called once.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AutoBuyViewHolder_ViewBinding implements Unbinder {
  private AutoBuyViewHolder target;

  @UiThread
  public AutoBuyViewHolder_ViewBinding(AutoBuyViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks either id or has a view of the wrong type there.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoBuyViewHolder target = this.target;
    // Refuses a repeated unbind, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnSwitch = null;
  }
}
