/*
 * Binds the cover image view of a ChartFragmentNew.ViewHolder. inject finds the required view with
 * id cover_image in the source and casts it into the holder's cover field, and reset sets that
 * field back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

// Generated code from Butter Knife. Do not modify!
public class ChartFragmentNew$ViewHolder$$ViewInjector<T extends com.meizu.media.ebook.fragment.ChartFragmentNew.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover_image, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover_image, "field 'cover'");
  }

  @Override public void reset(T target) {
    target.cover = null;
  }
}
