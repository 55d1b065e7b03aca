/*
 * Generated ButterKnife binder that sets the activity's title view field from the given view and
 * clears it on unbind.
 */
package com.lanrera.zxbook.common.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class BindAccountActivity_ViewBinding implements Unbinder {
  private BindAccountActivity target;

  @UiThread
  public BindAccountActivity_ViewBinding(BindAccountActivity target, View source) {
    this.target = target;

    // Optional lookup: if the layout has no such id, the field is set to null instead of failing.
    target.ctvTitle = Utils.findOptionalViewAsType(source, R.id.ctv_title, "field 'ctvTitle'", CommonTitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvTitle = null;
  }
}
