/*
 * Binds a BannerItemView. It first binds the base holder's header views, then wraps the one
 * required banner view in a one-element items list. reset clears items after the base fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.meizu.media.ebook.R;

public class SpecialPriceFragment$BannerItemView$$ViewInjector<T extends SpecialPriceFragment.BannerItemView> extends SpecialPriceFragment$SpecialPriceViewHolder$$ViewInjector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The banner must be present in the layout; the quoted field description is what ButterKnife
    // reports when it is missing.
    view = finder.findRequiredView(source, R.id.banner, "field 'items'");
    target.items = Finder.listOf(
        view);
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
