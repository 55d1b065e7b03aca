/*
 * ButterKnife injector for CategoryGroupListFragment.ViewHolder. inject finds the header, name,
 * icon, two divider views and two sub-item views inside source and stores them in the holder, and
 * reset nulls every one of those fields. Each lookup is required, so a layout that lacks any of
 * these ids fails at injection.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CategoryGroupListFragment$ViewHolder$$ViewInjector<T extends com.meizu.media.ebook.fragment.CategoryGroupListFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header, "field 'headerLayout'");
    target.headerLayout = (RelativeLayout) finder.castView(view, R.id.header, "field 'headerLayout'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
    // The dividers are kept as plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    target.viewLine = view;
    view = finder.findRequiredView(source, R.id.view_line1, "field 'viewLine1'");
    target.viewLine1 = view;
    // The list order, subitem_one then subitem_two, is the order in which ViewHolder creates its
    // SubViewHolders, and so the order in which categories fill a row.
    target.subItemViews = ButterKnife.Finder.listOf(new View[]{(View) finder.findRequiredView(source, R.id.subitem_one, "field 'subItems'"), (View) finder.findRequiredView(source, R.id.subitem_two, "field 'subItems'")});
  }

  @Override public void reset(T target) {
    target.headerLayout = null;
    target.name = null;
    target.icon = null;
    target.viewLine = null;
    target.viewLine1 = null;
    target.subItemViews = null;
  }
}
