/*
 * Binds the recharge screen's views to a CoinsRechargeActivity. inject finds each required view by
 * id in the source and casts it into the matching field. It gives the close and recharge buttons
 * debounced click listeners that call onCloseClick and onRechargeClick. reset nulls the same five
 * fields. The ids and field names here match the @InjectView and @OnClick annotations on the
 * activity.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class CoinsRechargeActivity$$ViewInjector<T extends CoinsRechargeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup feeds both the field and the click listener. findRequiredView fails with the
    // given description when the id is not in the layout, so this can only run after the content
    // view is set.
    view = finder.findRequiredView(source, R.id.btn_close, "field 'mCloseButton' and method 'onCloseClick'");
    target.mCloseButton = finder.castView(view, R.id.btn_close, "field 'mCloseButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onCloseClick();
        }
      });
    // mTopView is kept as a plain View, so it is stored without a cast.
    target.mTopView = finder.findRequiredView(source, R.id.top_view, "field 'mTopView'");
    target.mTotalPrice = finder.castView(finder.findRequiredView(source, R.id.total_price, "field 'mTotalPrice'"), R.id.total_price, "field 'mTotalPrice'");
    target.mRealPrice = finder.castView(finder.findRequiredView(source, R.id.real_price, "field 'mRealPrice'"), R.id.real_price, "field 'mRealPrice'");
    view = finder.findRequiredView(source, R.id.btn_recharge, "field 'mRechargeButton' and method 'onRechargeClick'");
    target.mRechargeButton = finder.castView(view, R.id.btn_recharge, "field 'mRechargeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onRechargeClick();
        }
      });
  }

  /**
   * These are the five fields inject set; after this the activity must not touch them.
   */
  @Override public void reset(T target) {
    target.mCloseButton = null;
    target.mTopView = null;
    target.mTotalPrice = null;
    target.mRealPrice = null;
    target.mRechargeButton = null;
  }
}
