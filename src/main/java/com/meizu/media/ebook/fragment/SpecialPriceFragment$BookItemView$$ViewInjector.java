/*
 * Binds the views of one book slot onto a BookItemView. cover and title are required and fail with
 * the quoted field description when absent. author, button, summary, summary_layout, the two
 * prices and the hash divider are looked up as optional, so any of them may end up null. reset
 * sets every one of them back to null. This class does not extend the holder injector, because a
 * BookItemView is a plain object rather than a view holder.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.meizu.media.ebook.R;

public class SpecialPriceFragment$BookItemView$$ViewInjector<T extends SpecialPriceFragment.BookItemView> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {

    View view;
    // Each required view is found and then cast to the field's type, so a view of the wrong class
    // fails here instead of later.
    view = finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = finder.castView(view, R.id.image, "field 'cover'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // Optional lookups pass no description and leave the field null when the slot layout lacks the
    // view.
    view = finder.findOptionalView(source, R.id.author, null);
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findOptionalView(source, R.id.button, null);
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view = finder.findOptionalView(source, R.id.summary, null);
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    view = finder.findOptionalView(source, R.id.summary_layout, null);
    target.summary_layout = view;
    view = finder.findOptionalView(source, R.id.price, null);
    target.newPrice = finder.castView(view, R.id.price, "field 'newPrice'");
    view = finder.findOptionalView(source, R.id.original, null);
    target.oldPrice = finder.castView(view, R.id.original, "field 'oldPrice'");
    view = finder.findOptionalView(source, R.id.divider_hash_line, null);
    target.divider_hash = view;
  }

  /**
   * reset drops every view reference, so the target no longer holds views after teardown.
   */
  @Override public void reset(T target) {

    target.cover = null;
    target.title = null;
    target.author = null;
    target.button = null;
    target.summary = null;
    target.summary_layout = null;
    target.newPrice = null;
    target.oldPrice = null;
    target.divider_hash = null;
  }
}
