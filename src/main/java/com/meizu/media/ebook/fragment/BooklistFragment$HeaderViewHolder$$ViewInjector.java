/*
 * Fills a HeaderViewHolder from the header view: a background image, a cover image, a
 * FoldableTextView summary and its LinearLayout container. All four lookups are required. The
 * summary is cast to the library widget, so the view under R.id.summary must be that class. reset
 * nulls the four fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BooklistFragment$HeaderViewHolder$$ViewInjector<T extends BooklistFragment.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg_image, "field 'bgImage'");
    view = finder.castView(view, R.id.bg_image, "field 'bgImage'");
    target.bgImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    view = finder.castView(view, R.id.image, "field 'image'");
    target.image = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    view = finder.castView(view, R.id.summary, "field 'summary'");
    target.summary = (com.meizu.media.common.widget.FoldableTextView) view;
    view = finder.findRequiredView(source, R.id.summary_layout, "field 'summaryLayout'");
    view = finder.castView(view, R.id.summary_layout, "field 'summaryLayout'");
    target.summaryLayout = (android.widget.LinearLayout) view;
  }

  @Override public void reset(T target) {
    target.bgImage = null;
    target.image = null;
    target.summary = null;
    target.summaryLayout = null;
  }
}
