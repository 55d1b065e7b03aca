/*
 * Fills and clears the two view fields that RechargePlanActivity declares itself, on top of the
 * ones the base binding handles. The constructor calls super first so the base views are bound
 * before these; unbind clears this class's fields and then lets the base clear its own, and a
 * second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class RechargePlanActivity_ViewBinding extends AbsRechargePlanActivity_ViewBinding {
  private RechargePlanActivity target;

  @UiThread
  public RechargePlanActivity_ViewBinding(RechargePlanActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mCoverTitle = Utils.findRequiredViewAsType(source, R.id.cover_title, "field 'mCoverTitle'", CommonTitleView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    RechargePlanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverTitle = null;
    target.mScrollView = null;

    super.unbind();
  }
}
