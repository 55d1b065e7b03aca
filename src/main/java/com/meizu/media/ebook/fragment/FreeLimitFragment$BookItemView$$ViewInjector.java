/*
 * Fills a BookItemView's fields from one book cell's layout and clears them on reset. Cover and
 * title are required, so a cell lacking either makes findRequiredView fail. Every other view is
 * optional and stays null when absent, which is why BookItemView null-checks those views before
 * use.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class FreeLimitFragment$BookItemView$$ViewInjector<T extends FreeLimitFragment.BookItemView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {

    target.cover = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'cover'"), R.id.image, "field 'cover'");
    target.title = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    // Optional lookups pass null as the description because absence is allowed; castView still
    // names the field for its cast error message.
    target.author = finder.castView((View) finder.findOptionalView(source, R.id.author, null), R.id.author, "field 'author'");
    target.button = finder.castView((View) finder.findOptionalView(source, R.id.button, null), R.id.button, "field 'button'");
    target.summary = finder.castView((View) finder.findOptionalView(source, R.id.summary, null), R.id.summary, "field 'summary'");
    // summary_layout and divider_hash are plain Views, so they need no castView step.
    target.summary_layout = (View) finder.findOptionalView(source, R.id.summary_layout, null);
    target.origin = finder.castView((View) finder.findOptionalView(source, R.id.original, null), R.id.original, "field 'origin'");
    target.price = finder.castView((View) finder.findOptionalView(source, R.id.price, null), R.id.price, "field 'price'");
    target.divider_hash = (View) finder.findOptionalView(source, R.id.divider_hash_line, null);
  }

  @Override public void reset(T target) {

    target.cover = null;
    target.title = null;
    target.author = null;
    target.button = null;
    target.summary = null;
    target.summary_layout = null;
    target.origin = null;
    target.price = null;
    target.divider_hash = null;
  }
}
