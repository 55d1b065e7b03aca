/*
 * Binds the header views of a column detail page to the fields of its holder. inject looks up each
 * view by id in the source, casts it to the field's type and stores it on the target. reset sets
 * every field back to null, so the holder keeps no views after it is unbound.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

public class ColumnDetailFragment$HeaderViewHolder$$ViewInjector<T extends ColumnDetailFragment.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is not present in the source,
    // so a layout without one of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    // foreground is a plain View field, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.foreground, "field 'foreground'");
    target.foreground = view;
  }

  @Override public void reset(T target) {
    target.name = null;
    target.image = null;
    target.icon = null;
    target.summary = null;
    target.foreground = null;
  }
}
