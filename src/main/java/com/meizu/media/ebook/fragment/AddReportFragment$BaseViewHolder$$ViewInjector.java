/*
 * Binds the two ButterKnife-annotated fields of AddReportFragment.BaseViewHolder: inject looks up
 * each required view by id in the source and casts it into the holder's field, and reset clears
 * both fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class AddReportFragment$BaseViewHolder$$ViewInjector<T extends AddReportFragment.BaseViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = (View) finder.findRequiredView(source, R.id.report_reason, "field 'mReason'");
    target.mReason = (TextView) finder.castView(view, R.id.report_reason, "field 'mReason'");

    view = (View) finder.findRequiredView(source, R.id.report_check_icon, "field 'mCheckIcon'");
    target.mCheckIcon = (ImageView) finder.castView(view, R.id.report_check_icon, "field 'mCheckIcon'");

  }

  /**
   * Nulling the fields drops the holder's references to the row views.
   */
  @Override public void reset(T target) {

    target.mReason = null;
    target.mCheckIcon = null;

  }
}
