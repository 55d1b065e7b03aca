/*
 * Binds the optional loading view of a FooterViewHolder by id, leaving the field null when the
 * layout lacks it, and clears the field again on reset.
 */
package com.meizu.media.ebook.common.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

// Generated code from Butter Knife. Do not modify!
public class RecyclerViewFragment$FooterViewHolder$$ViewInjector<T extends RecyclerViewFragment.FooterViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.mLoadingView = (View) finder.findOptionalView(source, R.id.loading_view, null);
  }

  @Override public void reset(T target) {
    target.mLoadingView = null;
  }
}
