/*
 * Looks up the footer's loading and divider views as optional lookups, so either field stays null
 * when the layout lacks that id. It implements the injector directly, because the footer holder is
 * not a timeline holder.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$FooterViewHolder$$ViewInjector<T extends BaseTimelineFragment.FooterViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.loading_view, null);
    target.mLoadingView = view;
    view = finder.findOptionalView(source, R.id.divider, null);
    target.mDivider = view;
  }

  @Override public void reset(T target) {
    target.mLoadingView = null;
    target.mDivider = null;
  }
}
