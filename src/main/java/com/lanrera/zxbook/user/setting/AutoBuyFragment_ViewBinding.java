/*
 * Connects AutoBuyFragment's two annotated fields to views in the inflated layout. The constructor
 * looks each view up by id and assigns it, and unbind sets both fields back to null. Unbind may
 * run only once.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

public class AutoBuyFragment_ViewBinding implements Unbinder {
  private AutoBuyFragment target;

  @UiThread
  public AutoBuyFragment_ViewBinding(AutoBuyFragment target, View source) {
    this.target = target;

    // The lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
    target.mStateLayoutContent = Utils.findRequiredViewAsType(source, R.id.state_layout_content, "field 'mStateLayoutContent'", StateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoBuyFragment target = this.target;
    // A second unbind is rejected, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.mStateLayoutContent = null;
  }
}
