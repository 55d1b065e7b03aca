/*
 * Binds one book cell inside a container row. Cover, title and category are required; author,
 * button, summary and end status are optional and stay null when absent. It implements the
 * injector interface directly, because the sub-item holder is not a RecyclerView holder and has no
 * parent injector.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BaseTimelineFragment$SubitemViewHolder$$ViewInjector<T extends BaseTimelineFragment.SubitemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The cover field is bound to R.id.image, so the cell layout's image id supplies the book
    // cover.
    view = (View) finder.findRequiredView(source, R.id.image, "field 'cover'");
    target.cover = finder.castView(view, R.id.image, "field 'cover'");
    view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findOptionalView(source, R.id.author, null);
    target.author = finder.castView(view, R.id.author, "field 'author'");
    view = finder.findOptionalView(source, R.id.button, null);
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view = finder.findOptionalView(source, R.id.summary, null);
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    view = finder.findOptionalView(source, R.id.end_status, null);
    target.endStatus = finder.castView(view, R.id.end_status, "field 'endStatus'");
  }

  /**
   * Clears every field, including optional ones that may already be null.
   */
  @Override public void reset(T target) {
    target.cover = null;
    target.title = null;
    target.category = null;
    target.author = null;
    target.button = null;
    target.summary = null;
    target.endStatus = null;
  }
}
