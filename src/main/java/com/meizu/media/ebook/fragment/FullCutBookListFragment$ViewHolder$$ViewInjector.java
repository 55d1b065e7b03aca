/*
 * Binds ViewHolder's cover, title, summary, price, button and divider fields to the views with
 * matching ids under a source, and nulls every one of them on reset.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FullCutBookListFragment$ViewHolder$$ViewInjector<T extends FullCutBookListFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = finder.castView(view, R.id.image, "field 'cover'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // summary is looked up as optional, so a row layout without a summary view leaves the field
    // null instead of failing. ViewHolder.bindBook checks it for null before use.
    view = finder.findOptionalView(source, R.id.summary, null);
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.price_text, "field 'price'");
    target.price = finder.castView(view, R.id.price_text, "field 'price'");
    view = finder.findRequiredView(source, R.id.add_to_cart_button, "field 'button'");
    target.button = finder.castView(view, R.id.add_to_cart_button, "field 'button'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    // divider is declared as a plain View, so the found view is assigned without a cast.
    target.divider = view;
  }

  @Override public void reset(T target) {
    target.cover = null;
    target.title = null;
    target.summary = null;
    target.price = null;
    target.button = null;
    target.divider = null;
  }
}
