/*
 * Connects NextViewHolder's title field to the text view in its row layout, and clears it again on
 * a single call to unbind.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class NextViewHolder_ViewBinding implements Unbinder {
  private NextViewHolder target;

  @UiThread
  public NextViewHolder_ViewBinding(NextViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id, or if that view is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NextViewHolder target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
