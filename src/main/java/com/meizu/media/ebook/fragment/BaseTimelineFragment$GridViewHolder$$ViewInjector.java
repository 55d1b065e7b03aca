/*
 * Gathers the six grid sub-item views, in order one through six, into the holder's items list
 * after the shared timeline fields are set. Every one is required, and reset clears the list.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$GridViewHolder$$ViewInjector<T extends BaseTimelineFragment.GridViewHolder> extends BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    // The list order fixes which book each slot shows: the container holder binds book i to the
    // i-th view.
    target.items = ButterKnife.Finder.listOf(
        (View) finder.findRequiredView(source, R.id.subitem_one, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_two, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_three, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_four, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_five, "field 'items'"), 
        (View) finder.findRequiredView(source, R.id.subitem_six, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
