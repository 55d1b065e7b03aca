/*
 * Binds the seven views of one coupon row to a ViewHolder's fields, and clears them again. inject
 * looks each view up by id in the given source and casts it to the field's type where the field is
 * narrower than View. reset sets the same seven fields back to null, so the holder no longer
 * refers to the row's views.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CouponUnavailableFragment$ViewHolder$$ViewInjector<T extends CouponUnavailableFragment.ViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView takes the quoted field name for its error message. A layout that lacks
        // any of these ids makes inject fail instead of leaving that field null.
        view = finder.findRequiredView(source, R.id.coupon_top_divider, "field 'mTopDivider'");
        // mTopDivider is declared as plain View, so it is assigned without castView.
        target.mTopDivider = view;
        view = finder.findRequiredView(source, R.id.coupon_item_container, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.coupon_item_container, "field 'mContainer'");
        view = finder.findRequiredView(source, R.id.coupon_item_fee, "field 'mCouponFee'");
        target.mCouponFee = finder.castView(view, R.id.coupon_item_fee, "field 'mCouponFee'");
        view = finder.findRequiredView(source, R.id.coupon_item_discount, "field 'mCouponDiscountTip'");
        target.mCouponDiscountTip = finder.castView(view, R.id.coupon_item_discount, "field 'mCouponDiscountTip'");
        view = finder.findRequiredView(source, R.id.coupon_item_title, "field 'mCouponTitle'");
        target.mCouponTitle = finder.castView(view, R.id.coupon_item_title, "field 'mCouponTitle'");
        view = finder.findRequiredView(source, R.id.coupon_item_scope, "field 'mCouponScope'");
        target.mCouponScope = finder.castView(view, R.id.coupon_item_scope, "field 'mCouponScope'");
        view = finder.findRequiredView(source, R.id.coupon_item_time, "field 'mCouponTime'");
        target.mCouponTime = finder.castView(view, R.id.coupon_item_time, "field 'mCouponTime'");
    }

    @Override public void reset(T target) {
        target.mTopDivider = null;
        target.mContainer = null;
        target.mCouponFee = null;
        target.mCouponDiscountTip = null;
        target.mCouponTitle = null;
        target.mCouponScope = null;
        target.mCouponTime = null;
    }
}
