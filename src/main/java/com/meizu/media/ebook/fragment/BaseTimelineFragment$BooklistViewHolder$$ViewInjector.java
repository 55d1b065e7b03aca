/*
 * Fills the book-list holder after the shared timeline fields are set. Image and summary are found
 * and cast to their field types, while the layout and tint views are stored as plain views. Reset
 * calls the parent's reset, then nulls all four.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$BooklistViewHolder$$ViewInjector<T extends BaseTimelineFragment.BooklistViewHolder> extends BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    // Stored uncast because the field is a plain View; the holder's constructor attaches its click
    // listener to it right after injection returns.
    view = (View) finder.findRequiredView(source, R.id.booklist_layout, "field 'bookListLayout'");
    target.bookListLayout = view;
    view = (View) finder.findRequiredView(source, R.id.tint_background, "field 'tintBackground'");
    target.tintBackground = view;
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.image = null;
    target.summary = null;
    target.bookListLayout = null;
    target.tintBackground = null;
  }
}
