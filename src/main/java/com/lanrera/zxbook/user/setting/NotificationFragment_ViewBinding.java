/*
 * Binds NotificationFragment's switch and list fields to views found under the given root; unbind
 * clears them again.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;


public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type,
    // naming the field in the message.
    target.mBtnSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'mBtnSwitch'", Switch.class);
    target.mListview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSwitch = null;
    target.mListview = null;
  }
}
