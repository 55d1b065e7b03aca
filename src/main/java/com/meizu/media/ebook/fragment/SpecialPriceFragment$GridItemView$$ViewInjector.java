/*
 * Binds a GridItemView. After the base holder fields, it collects six required slot views into the
 * items list, in the order subitem_one through subitem_six. reset clears items after the base
 * fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.meizu.media.ebook.R;

public class SpecialPriceFragment$GridItemView$$ViewInjector<T extends SpecialPriceFragment.GridItemView> extends SpecialPriceFragment$SpecialPriceViewHolder$$ViewInjector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The list order fixes which book each slot shows, because bind matches books to slots by
    // index. For example, subitem_three gets the third book. A missing slot fails with the items
    // description.
    view = finder.findRequiredView(source, R.id.subitem_one, "field 'items'");
    target.items = Finder.listOf(
        view,
        finder.findRequiredView(source, R.id.subitem_two, "field 'items'"),
        finder.findRequiredView(source, R.id.subitem_three, "field 'items'"),
        finder.findRequiredView(source, R.id.subitem_four, "field 'items'"),
        finder.findRequiredView(source, R.id.subitem_five, "field 'items'"),
        finder.findRequiredView(source, R.id.subitem_six, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
  }
}
