/*
 * Wires UserCoinsActivity to its layout: it assigns the title and list fields, routes clicks on
 * the credit-about and coin-bill icons to onViewClicked, and undoes all of this in unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class UserCoinsActivity_ViewBinding implements Unbinder {
  private UserCoinsActivity target;

  private View creditAboutView;
  private View coinBillView;

  @UiThread
  public UserCoinsActivity_ViewBinding(UserCoinsActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mUserCoinList = Utils.findRequiredViewAsType(source, R.id.user_coin_list, "field 'mUserCoinList'", RecyclerView.class);

    // Both icons share onViewClicked, which tells them apart by view id; the debouncing listener
    // drops rapid repeat clicks.
    creditAboutView = Utils.findRequiredView(source, R.id.iv_credit_about, "method 'onViewClicked'");
    creditAboutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    coinBillView = Utils.findRequiredView(source, R.id.iv_coin_bill, "method 'onViewClicked'");
    coinBillView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCoinsActivity target = this.target;
    // A second unbind throws, because the target reference is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mUserCoinList = null;

    // Clearing the listeners detaches both views from the activity before the view references are
    // dropped.
    creditAboutView.setOnClickListener(null);
    creditAboutView = null;
    coinBillView.setOnClickListener(null);
    coinBillView = null;
  }
}
