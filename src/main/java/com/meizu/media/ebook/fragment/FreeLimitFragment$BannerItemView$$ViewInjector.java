/*
 * Binds a banner row: the parent injector fills the shared row fields, then the single banner view
 * becomes a one-element subItemViews list. Reset clears both levels.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$BannerItemView$$ViewInjector<T extends FreeLimitFragment.BannerItemView> extends FreeLimitFragment$FreeLimitViewHolder$$ViewInjector<T>{
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    target.subItemViews = ButterKnife.Finder.listOf((View) finder.findRequiredView(source, R.id.banner, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.subItemViews = null;
  }
}
