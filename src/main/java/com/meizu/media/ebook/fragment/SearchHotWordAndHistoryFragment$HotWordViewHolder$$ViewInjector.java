/*
 * Looks up the hot-word label layout and the hot-word title view in the source by id and stores
 * them on the holder's fields. Reset sets both fields back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.common.widget.LabelLayout;
import com.meizu.media.ebook.R;

public class SearchHotWordAndHistoryFragment$HotWordViewHolder$$ViewInjector<T extends SearchHotWordAndHistoryFragment.HotWordViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so both views must exist in the inflated
    // layout; the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.label_layout, "field 'mFlowLayout'");
    target.mFlowLayout = (LabelLayout) finder.castView(view, R.id.label_layout, "field 'mFlowLayout'");
    view = finder.findRequiredView(source, R.id.hot_text, "field 'mHotTextView'");
    target.mHotTextView = (TextView) finder.castView(view, R.id.hot_text, "field 'mHotTextView'");
  }

  @Override public void reset(T target) {
    target.mFlowLayout = null;
    target.mHotTextView = null;
  }
}
