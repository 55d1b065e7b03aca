/*
 * Connects RechargeSuccessActivity's seven @BindView fields to views under a given root and later
 * clears them. The constructor looks up each id with Utils.findRequiredViewAsType, which throws if
 * a view is missing or has a different type. A layout without any one of these ids therefore fails
 * when binding, not when the field is first used. unbind nulls every field.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class RechargeSuccessActivity_ViewBinding implements Unbinder {
  private RechargeSuccessActivity target;

  @UiThread
  public RechargeSuccessActivity_ViewBinding(RechargeSuccessActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mCoinsTip = Utils.findRequiredViewAsType(source, R.id.coins_tip, "field 'mCoinsTip'", TextView.class);
    target.mBtnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'mBtnComplete'", TextView.class);
    target.mBtnRechargeContinue = Utils.findRequiredViewAsType(source, R.id.btn_recharge_continue, "field 'mBtnRechargeContinue'", TextView.class);
    target.mModuleTip = Utils.findRequiredViewAsType(source, R.id.module_tip, "field 'mModuleTip'", TextView.class);
    target.mModuleContainer = Utils.findRequiredViewAsType(source, R.id.module_container, "field 'mModuleContainer'", FrameLayout.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mRecommendList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSuccessActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws. After unbind the
    // activity must not touch these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCoinsTip = null;
    target.mBtnComplete = null;
    target.mBtnRechargeContinue = null;
    target.mModuleTip = null;
    target.mModuleContainer = null;
    target.mRecommendList = null;
  }
}
