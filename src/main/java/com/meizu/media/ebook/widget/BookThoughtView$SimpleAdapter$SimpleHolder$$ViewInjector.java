/*
 * Binds one reply row's views to a SimpleHolder: each id is looked up as required under source and
 * cast to its field's type, and reset nulls the same five fields.
 */
package com.meizu.media.ebook.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BookThoughtView$SimpleAdapter$SimpleHolder$$ViewInjector<T extends com.meizu.media.ebook.widget.BookThoughtView.SimpleAdapter.SimpleHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    // The detail id feeds the field named content, which getView fills with the reply body.
    view = finder.findRequiredView(source, R.id.detail, "field 'content'");
    target.content = finder.castView(view, R.id.detail, "field 'content'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    // view_line is stored uncast because divider is a plain View.
    view = finder.findRequiredView(source, R.id.view_line, "field 'divider'");
    target.divider = view;
  }

  @Override public void reset(T target) {
    target.name = null;
    target.content = null;
    target.time = null;
    target.icon = null;
    target.divider = null;
  }
}
