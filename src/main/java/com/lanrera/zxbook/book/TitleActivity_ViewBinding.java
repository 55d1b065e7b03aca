/*
 * Binds TitleActivity's title view by id and clears it in unbind. The constructor fails in
 * findRequiredViewAsType if R.id.title_view is missing or is not a CommonTitleView, and a second
 * unbind throws IllegalStateException because the target has already been cleared.
 */
package com.lanrera.zxbook.book;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class TitleActivity_ViewBinding implements Unbinder {
  private TitleActivity target;

  @UiThread
  public TitleActivity_ViewBinding(TitleActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
