/*
 * Binds the cover image and the title and category texts of one book slot, and clears them on
 * reset. Each lookup is required and type-checked, so a layout without one of these ids fails at
 * inject time. The title field comes from the bookName id, not from an id named title.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChartGroupListFragment$SubItemViewHolder$$ViewInjector<T extends ChartGroupListFragment.SubItemViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.cover = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.cover, "field 'cover'"), R.id.cover, "field 'cover'");
        target.title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bookName, "field 'title'"), R.id.bookName, "field 'title'");
        target.category = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.category, "field 'category'"), R.id.category, "field 'category'");
    }

    @Override
    public void reset(T target) {
        target.cover = null;
        target.title = null;
        target.category = null;
    }
}
