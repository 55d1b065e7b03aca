/*
 * Binds FolderFragment's three view fields by id from the inflated view, failing if any required
 * view is missing, and clears them again on unbind. unbind may run only once per binding.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class FolderFragment_ViewBinding implements Unbinder {
  private FolderFragment target;

  @UiThread
  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type; the quoted field
    // name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mRoot'", ViewGroup.class);
    target.mCommonTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mCommonTitleView'", CommonTitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRoot = null;
    target.mCommonTitleView = null;
  }
}
