/*
 * Fills PageListActivity's title view, tab layout, view pager and state layout by id, checking
 * each against its expected type, and nulls those four fields on unbind. No click listeners are
 * bound here, so unbind only has fields to clear.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

public class PageListActivity_ViewBinding implements Unbinder {
  private PageListActivity target;

  @UiThread
  public PageListActivity_ViewBinding(PageListActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mStlTab = Utils.findRequiredViewAsType(source, R.id.stl_tab, "field 'mStlTab'", SmartTabLayout.class);
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'mViewPage'", ViewPager.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PageListActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mStlTab = null;
    target.mViewPage = null;
    target.mStateLayout = null;
  }
}
