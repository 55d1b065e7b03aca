/*
 * Binds a wanted row. After the shared row fields are filled, nine required sub-item cells become
 * subItemViews in order, matching the cap of nine wished books that FreeLimitViewHolder.bind
 * applies. Reset clears the list after the parent's fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$WantedItemView$$ViewInjector<T extends FreeLimitFragment.WantedItemView> extends FreeLimitFragment$FreeLimitViewHolder$$ViewInjector<T>{
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    // The list order, one to nine, fixes which BookItemView shows which entry of wish_books. A
    // layout missing any id fails at injection.
    target.subItemViews = ButterKnife.Finder.listOf((View) finder.findRequiredView(source, R.id.subitem_one, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_two, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_three, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_four, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_five, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_six, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_seven, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_eight, "field 'mViews'"), (View) finder.findRequiredView(source, R.id.subitem_nine, "field 'mViews'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.subItemViews = null;
  }
}
