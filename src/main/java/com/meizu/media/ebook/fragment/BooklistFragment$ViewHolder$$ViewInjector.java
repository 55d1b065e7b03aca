/*
 * Fills a row ViewHolder from its item view. Cover, title, author, serialize info and divider are
 * required. Button and summary are looked up as optional, so they are null when the row layout
 * lacks those ids, and ViewHolder checks both for null before use. reset clears all seven fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BooklistFragment$ViewHolder$$ViewInjector<T extends BooklistFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The row's R.id.image view goes into the field named cover.
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    view = finder.castView(view, R.id.image, "field 'cover'");
    target.cover = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    view = finder.castView(view, R.id.title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    view = finder.castView(view, R.id.author, "field 'author'");
    target.author = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.serialize_info, "field 'serializeInfo'");
    view = finder.castView(view, R.id.serialize_info, "field 'serializeInfo'");
    target.serializeInfo = (android.widget.TextView) view;
    // With a null description a missing view comes back as null rather than failing, and casting
    // null keeps it null.
    view = finder.findOptionalView(source, R.id.button, null);
    view = finder.castView(view, R.id.button, "field 'button'");
    target.button = (android.widget.Button) view;
    view = finder.findOptionalView(source, R.id.summary, null);
    view = finder.castView(view, R.id.summary, "field 'summary'");
    target.summary = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
  }

  @Override public void reset(T target) {
    target.cover = null;
    target.title = null;
    target.author = null;
    target.serializeInfo = null;
    target.button = null;
    target.summary = null;
    target.divider = null;
  }
}
