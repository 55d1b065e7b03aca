/*
 * Binds a list row. After the shared row fields are filled, the three required sub-item cells
 * become subItemViews in order one to three. Reset clears them after the parent's fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$ListItemView$$ViewInjector<T extends FreeLimitFragment.ListItemView> extends FreeLimitFragment$FreeLimitViewHolder$$ViewInjector<T>{
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    // A layout missing any of the three ids fails at injection.
    target.subItemViews = ButterKnife.Finder.listOf((View) finder.findRequiredView(source, R.id.subitem_one, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_two, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_three, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.subItemViews = null;
  }
}
