/*
 * Works like the grid version but with three required sub-item views, listed in order one to
 * three, so a list holder binds at most three books; reset clears the list after the parent's
 * fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$ListViewHolder$$ViewInjector<T extends BaseTimelineFragment.ListViewHolder> extends BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    target.items = ButterKnife.Finder.listOf(
        (View) finder.findRequiredView(source, R.id.subitem_one, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_two, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_three, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
