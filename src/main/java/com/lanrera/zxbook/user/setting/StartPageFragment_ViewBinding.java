/*
 * Binds StartPageFragment's list field to the view found under the given root; unbind clears it
 * again.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;


public class StartPageFragment_ViewBinding implements Unbinder {
  private StartPageFragment target;

  @UiThread
  public StartPageFragment_ViewBinding(StartPageFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from source or the view is not a RecyclerView.
    target.mListview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartPageFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
  }
}
