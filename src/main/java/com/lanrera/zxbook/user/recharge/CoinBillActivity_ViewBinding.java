/*
 * Binds the title view, tab strip and pager of a CoinBillActivity by id from a source view, and
 * clears them again on unbind. Each lookup throws if the id is missing or the view has another
 * type, and the quoted field name is used in that message. unbind works only once: it nulls target
 * before the fields, so a second call throws "Bindings already cleared.".
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.view.CommonTitleView;

public class CoinBillActivity_ViewBinding implements Unbinder {
  private CoinBillActivity target;

  @UiThread
  public CoinBillActivity_ViewBinding(CoinBillActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mStlTab = Utils.findRequiredViewAsType(source, R.id.stl_tab, "field 'mStlTab'", SmartTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinBillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mStlTab = null;
    target.mViewPager = null;
  }
}
