/*
 * Binds a grid row. After the shared fields are filled, six required sub-item cells become
 * subItemViews in layout order, and that order later decides which BookItemView shows which book.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$GridItemView$$ViewInjector<T extends FreeLimitFragment.GridItemView> extends FreeLimitFragment$FreeLimitViewHolder$$ViewInjector<T>{
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    // A missing sub-item id makes findRequiredView fail, so the grid layout must contain all six
    // cells.
    target.subItemViews = ButterKnife.Finder.listOf((View) finder.findRequiredView(source, R.id.subitem_one, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_two, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_three, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_four, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_five, "field 'items'"), (View) finder.findRequiredView(source, R.id.subitem_six, "field 'items'"));
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.subItemViews = null;
  }
}
