/*
 * Binds the title, time and amount TextViews of an ExpireBillViewHolder row by id, and clears them
 * in unbind. Each lookup throws if the id is missing or the view is not a TextView, and the quoted
 * field name is used in the message. unbind works only once: target is nulled first, so a second
 * call throws "Bindings already cleared.".
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class ExpireBillViewHolder_ViewBinding implements Unbinder {
  private ExpireBillViewHolder target;

  @UiThread
  public ExpireBillViewHolder_ViewBinding(ExpireBillViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpireBillViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvAmount = null;
  }
}
