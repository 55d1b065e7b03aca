/*
 * Adds the row's three book slots to the header binding it inherits. inject runs the parent
 * binding first. It then gathers item1, item2 and item3 into one list in that order, and
 * ContainerViewHolder pairs its sub-item holders with the slots by that order. reset clears the
 * parent's fields and the list.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChartGroupListFragment$RowViewHolder$$ViewInjector<T extends ChartGroupListFragment.RowViewHolder>
        extends ChartGroupListFragment$BaseViewHolder$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        super.inject(finder, target, source);

        target.itemViews = ButterKnife.Finder.listOf(new View[] {(View) finder.findRequiredView(source, R.id.item1, "field 'items'"), (View) finder.findRequiredView(source, R.id.item2, "field 'items'"), (View) finder.findRequiredView(source, R.id.item3, "field 'items'") });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.itemViews = null;
    }
}
