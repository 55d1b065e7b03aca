/*
 * Generated ButterKnife binder for the bind-account row holder. The constructor finds five views
 * by id in the row view and assigns them to the holder's fields. unbind nulls those fields and
 * drops the reference to the holder.
 */
package com.lanrera.zxbook.common.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class BindAccountActivity$BindAccountItemHolder_ViewBinding implements Unbinder {
  private BindAccountActivity.BindAccountItemHolder target;

  @UiThread
  public BindAccountActivity$BindAccountItemHolder_ViewBinding(BindAccountActivity.BindAccountItemHolder target, View source) {
    this.target = target;

    // Required lookups: if an id is missing or the view has the wrong type, construction fails
    // with a message naming the field.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvSwitchAuth = Utils.findRequiredViewAsType(source, R.id.tv_switch_auth, "field 'tvSwitchAuth'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.ll_hw_item, "field 'mRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountActivity.BindAccountItemHolder target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvSwitchAuth = null;
    target.mRootView = null;
  }
}
