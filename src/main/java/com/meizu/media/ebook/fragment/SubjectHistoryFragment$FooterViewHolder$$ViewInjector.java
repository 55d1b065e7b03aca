/*
 * Binds the footer holder's loading view. It is looked up as optional, so a footer layout without
 * loading_view leaves mLoadingView null instead of failing; reset clears the field.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SubjectHistoryFragment$FooterViewHolder$$ViewInjector<T extends SubjectHistoryFragment.FooterViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.loading_view, null);
    target.mLoadingView = view;
  }

  @Override public void reset(T target) {
    target.mLoadingView = null;
  }
}
