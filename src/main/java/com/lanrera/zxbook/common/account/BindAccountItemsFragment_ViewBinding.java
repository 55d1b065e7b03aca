/*
 * Generated ButterKnife binder that assigns the fragment's recycler view on construction and nulls
 * it on unbind; unbinding twice throws IllegalStateException.
 */
package com.lanrera.zxbook.common.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class BindAccountItemsFragment_ViewBinding implements Unbinder {
  private BindAccountItemsFragment target;

  @UiThread
  public BindAccountItemsFragment_ViewBinding(BindAccountItemsFragment target, View source) {
    this.target = target;

    // Required lookup: construction fails if the layout has no recycler_view of type RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
