/*
 * Binds BooklistFragment's status layout and the platform empty view from the inflated source by
 * id. Both lookups are required, so a layout lacking either id fails in inject; reset nulls both
 * fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BooklistFragment$$ViewInjector<T extends BooklistFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.status_layout, "field 'mBooklistStatusLayout'");
    target.mBooklistStatusLayout = view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override public void reset(T target) {
    target.mBooklistStatusLayout = null;
    target.mEmptyView = null;
  }
}
