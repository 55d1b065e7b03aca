/*
 * Binds the author-single holder's views: after the parent injector fills the shared timeline
 * fields, the one required R.id.item view is wrapped in a one-element list, and reset clears it
 * again.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$AuthorSingleViewHolder$$ViewInjector<T extends BaseTimelineFragment.AuthorSingleViewHolder> extends BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    target.items = ButterKnife.Finder.listOf(
        (View) finder.findRequiredView(source, R.id.item, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
