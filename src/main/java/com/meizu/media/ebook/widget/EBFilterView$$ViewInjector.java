/*
 * Binds EBFilterView's annotated view fields from an inflated layout and clears them again. inject
 * looks up each id in the given source, casts the view to the field's type and stores it on the
 * target, while reset nulls the same twelve fields. The ids and field names here must stay in step
 * with the @InjectView annotations on EBFilterView, whose constructor triggers this binding
 * through ButterKnife.inject.
 */
package com.meizu.media.ebook.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class EBFilterView$$ViewInjector<T extends EBFilterView> implements ButterKnife.Injector<T> {
    /**
     * Each required lookup fails, with the quoted field description in its message, when the id is
     * absent from source, so every id listed here must exist in the inflated layout. castView
     * likewise reports a view whose type does not fit the field.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.serialize_total, "field 'mSerializeTotal'");
        target.mSerializeTotal = (TextView) finder.castView(view, R.id.serialize_total, "field 'mSerializeTotal'");
        view = finder.findRequiredView(source, R.id.end, "field 'mFinished'");
        target.mFinished = (TextView) finder.castView(view, R.id.end, "field 'mFinished'");
        view = finder.findRequiredView(source, R.id.serializing, "field 'mSerializing'");
        target.mSerializing = (TextView) finder.castView(view, R.id.serializing, "field 'mSerializing'");
        view = finder.findRequiredView(source, R.id.charge_total, "field 'mChargeTotal'");
        target.mChargeTotal = (TextView) finder.castView(view, R.id.charge_total, "field 'mChargeTotal'");
        view = finder.findRequiredView(source, R.id.charge, "field 'mCharge'");
        target.mCharge = (TextView) finder.castView(view, R.id.charge, "field 'mCharge'");
        view = finder.findRequiredView(source, R.id.free, "field 'mFree'");
        target.mFree = (TextView) finder.castView(view, R.id.free, "field 'mFree'");
        // scroll_layout is bound as a LinearLayout, so the layout element with that id must be a
        // LinearLayout or a subclass for the cast to hold.
        view = finder.findRequiredView(source, R.id.scroll_layout, "field 'mFlowLayout'");
        target.mFlowLayout = (LinearLayout) finder.castView(view, R.id.scroll_layout, "field 'mFlowLayout'");
        view = finder.findRequiredView(source, R.id.total_sort, "field 'mTotalSort'");
        target.mTotalSort = (TextView) finder.castView(view, R.id.total_sort, "field 'mTotalSort'");
        view = finder.findRequiredView(source, R.id.high_sale, "field 'mHighSale'");
        target.mHighSale = (TextView) finder.castView(view, R.id.high_sale, "field 'mHighSale'");
        // The three divider fields are declared as plain View, so the found view is stored
        // directly with no cast.
        view = finder.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
        target.mViewLine = view;
        view = finder.findRequiredView(source, R.id.view_line2, "field 'mViewLine2'");
        target.mViewLine2 = view;
        view = finder.findRequiredView(source, R.id.small_view_line, "field 'mSmallViewLine'");
        target.mSmallViewLine = view;
    }

    /**
     * Only the references are dropped; the views themselves are not detached or changed.
     */
    @Override public void reset(T target) {
        target.mSerializeTotal = null;
        target.mFinished = null;
        target.mSerializing = null;
        target.mChargeTotal = null;
        target.mCharge = null;
        target.mFree = null;
        target.mFlowLayout = null;
        target.mTotalSort = null;
        target.mHighSale = null;
        target.mViewLine = null;
        target.mViewLine2 = null;
        target.mSmallViewLine = null;
    }
}
