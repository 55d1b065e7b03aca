/*
 * ButterKnife injector for CategoryGroupListFragment.SubViewHolder. inject looks up the views with
 * ids image and category_name inside source, casts them and stores them in the holder's image and
 * categoryName fields, and reset sets both fields back to null. findRequiredView fails with an
 * exception naming the field if either view is missing.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class CategoryGroupListFragment$SubViewHolder$$ViewInjector<T extends com.meizu.media.ebook.fragment.CategoryGroupListFragment.SubViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ShapedImageView) finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryName'");
    target.categoryName = (TextView) finder.castView(view, R.id.category_name, "field 'categoryName'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.categoryName = null;
  }
}
