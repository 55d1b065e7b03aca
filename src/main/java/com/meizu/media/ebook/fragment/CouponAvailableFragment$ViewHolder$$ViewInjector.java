/*
 * Fills the row-view fields of the available-coupon list holder. inject looks up each required
 * child of the source by resource id and stores it in the holder's field, and reset sets those
 * fields back to null. The holder's constructor calls ButterKnife.inject, which runs inject once
 * for each inflated row.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CouponAvailableFragment$ViewHolder$$ViewInjector<T extends CouponAvailableFragment.ViewHolder> implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The divider field is a plain View, so the lookup result is stored without the castView type
    // check that the other fields use.
    target.mTopDivider = (View) finder.findRequiredView(source, R.id.coupon_top_divider, "field 'mTopDivider'");
    // The quoted field name only appears in the error raised when the id is missing or the view
    // has the wrong type.
    target.mContainer = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_container, "field 'mContainer'"), R.id.coupon_item_container, "field 'mContainer'");
    target.mCouponFee = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_fee, "field 'mCouponFee'"), R.id.coupon_item_fee, "field 'mCouponFee'");
    target.mCouponDiscountTip = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_discount, "field 'mCouponDiscountTip'"), R.id.coupon_item_discount, "field 'mCouponDiscountTip'");
    target.mCouponTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_title, "field 'mCouponTitle'"), R.id.coupon_item_title, "field 'mCouponTitle'");
    target.mCouponScope = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_scope, "field 'mCouponScope'"), R.id.coupon_item_scope, "field 'mCouponScope'");
    target.mCouponTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coupon_item_time, "field 'mCouponTime'"), R.id.coupon_item_time, "field 'mCouponTime'");
  }

  @Override
  public void reset(T target) {
    // After reset, the fields must be injected again before bind is used.
    target.mTopDivider = null;
    target.mContainer = null;
    target.mCouponFee = null;
    target.mCouponDiscountTip = null;
    target.mCouponTitle = null;
    target.mCouponScope = null;
    target.mCouponTime = null;
  }
}
