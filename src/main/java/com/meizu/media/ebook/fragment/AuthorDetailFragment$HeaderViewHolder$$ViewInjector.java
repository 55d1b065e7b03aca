/*
 * Finds the author name and summary views in a header row's layout, casts each to its field's
 * declared type and assigns it to the holder. reset nulls both fields so the holder stops
 * referencing the views. If either view is missing, findRequiredView fails and names the field in
 * its message.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

public class AuthorDetailFragment$HeaderViewHolder$$ViewInjector<T extends AuthorDetailFragment.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.author_name, "field 'mAuthorName'");
    target.mAuthorName = finder.castView(view, R.id.author_name, "field 'mAuthorName'");
    view = finder.findRequiredView(source, R.id.author_summary, "field 'mAuthorSummary'");
    target.mAuthorSummary = finder.castView(view, R.id.author_summary, "field 'mAuthorSummary'");
  }

  @Override public void reset(T target) {
    target.mAuthorName = null;
    target.mAuthorSummary = null;
  }
}
