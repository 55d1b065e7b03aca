/*
 * Fills a book row holder's fields from its layout: each view is found by id, cast to the field's
 * type and assigned. reset nulls every field so the holder releases its views. Most lookups are
 * required and fail on a missing view, naming the field in the message.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class AuthorDetailFragment$ViewHolder$$ViewInjector<T extends AuthorDetailFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = finder.castView(view, R.id.image, "field 'cover'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findRequiredView(source, R.id.serialize_info, "field 'serializeInfo'");
    target.serializeInfo = finder.castView(view, R.id.serialize_info, "field 'serializeInfo'");
    // button and summary are looked up with findOptionalView, so a layout without these ids leaves
    // the field null instead of failing.
    view = finder.findOptionalView(source, R.id.button, null);
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view = finder.findOptionalView(source, R.id.summary, null);
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    // divider is declared as a plain View, so it is assigned without a cast.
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
