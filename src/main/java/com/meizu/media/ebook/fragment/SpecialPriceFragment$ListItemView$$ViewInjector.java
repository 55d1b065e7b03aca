/*
 * Binds a ListItemView. After the base holder fields, it collects three required slot views into
 * items, and reset clears them after the base reset.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.meizu.media.ebook.R;

public class SpecialPriceFragment$ListItemView$$ViewInjector<T extends SpecialPriceFragment.ListItemView> extends SpecialPriceFragment$SpecialPriceViewHolder$$ViewInjector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // Slot order, one to three, is the order in which bind assigns books.
    view = finder.findRequiredView(source, R.id.subitem_one, "field 'items'");
    target.items = Finder.listOf(
        view,
        finder.findRequiredView(source, R.id.subitem_two, "field 'items'"),
        finder.findRequiredView(source, R.id.subitem_three, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
