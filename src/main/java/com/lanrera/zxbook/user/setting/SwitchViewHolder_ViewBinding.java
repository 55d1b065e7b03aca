/*
 * Binds SwitchViewHolder's title and switch fields to views found under the given root; unbind
 * clears both again.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;


public class SwitchViewHolder_ViewBinding implements Unbinder {
  private SwitchViewHolder target;

  @UiThread
  public SwitchViewHolder_ViewBinding(SwitchViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is absent from source or the view has the wrong
    // type.
    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnSwitch = null;
  }
}
