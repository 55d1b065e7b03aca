/*
 * Binds the seven views of one chart row into a ChartDetailFragment.ViewHolder: inject looks up
 * each view by resource id in the given source and casts it to the type of the matching field.
 * reset clears the same fields again.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChartDetailFragment$ViewHolder$$ViewInjector<T extends ChartDetailFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so ButterKnife fails if a view id is absent from the
   * inflated row. The quoted field name is used only in the message of that failure.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mBookImage'");
    target.mBookImage = finder.castView(view, R.id.image, "field 'mBookImage'");
    view = finder.findRequiredView(source, R.id.trend_status, "field 'mTradeStatus'");
    target.mTradeStatus = finder.castView(view, R.id.trend_status, "field 'mTradeStatus'");
    view = finder.findRequiredView(source, R.id.title, "field 'mBookName'");
    target.mBookName = finder.castView(view, R.id.title, "field 'mBookName'");
    view = finder.findRequiredView(source, R.id.trade, "field 'mTrade'");
    target.mTrade = finder.castView(view, R.id.trade, "field 'mTrade'");
    view = finder.findRequiredView(source, R.id.author, "field 'mAuthorName'");
    target.mAuthorName = finder.castView(view, R.id.author, "field 'mAuthorName'");
    view = finder.findRequiredView(source, R.id.summary, "field 'mSummary'");
    target.mSummary = finder.castView(view, R.id.summary, "field 'mSummary'");
    view = finder.findRequiredView(source, R.id.serialize_info, "field 'mEndStatus'");
    target.mEndStatus = finder.castView(view, R.id.serialize_info, "field 'mEndStatus'");
  }

  /**
   * Sets every field that inject filled back to null, so the holder stops referring to the row's
   * views.
   */
  @Override public void reset(T target) {
    target.mBookImage = null;
    target.mTradeStatus = null;
    target.mBookName = null;
    target.mTrade = null;
    target.mAuthorName = null;
    target.mSummary = null;
    target.mEndStatus = null;
  }
}
