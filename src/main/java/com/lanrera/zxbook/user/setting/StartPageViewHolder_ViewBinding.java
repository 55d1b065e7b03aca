/*
 * Binds StartPageViewHolder's title and selection text fields to views found under the given root;
 * unbind clears both again.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;


public class StartPageViewHolder_ViewBinding implements Unbinder {
  private StartPageViewHolder target;

  @UiThread
  public StartPageViewHolder_ViewBinding(StartPageViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is absent from source or the view is not a
    // TextView.
    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSelected = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartPageViewHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSelected = null;
  }
}
