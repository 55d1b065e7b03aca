/*
 * Binds HeaderViewHolder's bgImage, image and summary fields to the views with ids bg_image, image
 * and summary under a source, and nulls all three again on reset.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

public class FullCutBookListFragment$HeaderViewHolder$$ViewInjector<T extends FullCutBookListFragment.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All three lookups are required, so a layout missing any of these ids fails with the given
    // field description.
    view = finder.findRequiredView(source, R.id.bg_image, "field 'bgImage'");
    target.bgImage = finder.castView(view, R.id.bg_image, "field 'bgImage'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
  }

  @Override public void reset(T target) {
    target.bgImage = null;
    target.image = null;
    target.summary = null;
  }
}
