/*
 * Fills the single-book holder. The image is required, while the button is an optional lookup:
 * castView receives null when the layout has no button, and the field stays null. Reset clears
 * both.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$SingleViewHolder$$ViewInjector<T extends BaseTimelineFragment.SingleViewHolder> extends BaseTimelineFragment$TimelineViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findOptionalView(source, R.id.button, null);
    target.button = finder.castView(view, R.id.button, "field 'button'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.image = null;
    target.button = null;
  }
}
