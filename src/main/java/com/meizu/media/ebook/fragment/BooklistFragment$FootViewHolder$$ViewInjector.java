/*
 * Fills a FootViewHolder's fields from its footer view: an image, three text views, a button and
 * two plain layout views. Every lookup is required, so a missing id fails the bind, with the
 * quoted field name as the description. castView then narrows each typed field to its widget
 * class. reset clears all seven fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BooklistFragment$FootViewHolder$$ViewInjector<T extends BooklistFragment.FootViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    view = finder.castView(view, R.id.image, "field 'image'");
    target.image = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    view = finder.castView(view, R.id.summary, "field 'summary'");
    target.summary = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    view = finder.castView(view, R.id.name, "field 'name'");
    target.name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    view = finder.castView(view, R.id.count, "field 'count'");
    target.count = (android.widget.TextView) view;
    // The two layout fields are plain View, so they skip castView and take the lookup result
    // directly.
    view = finder.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
    target.mContentLayout = view;
    view = finder.findRequiredView(source, R.id.status_layout, "field 'mStatusLayout'");
    target.mStatusLayout = view;
    view = finder.findRequiredView(source, R.id.cancel_collect, "field 'mCancelCollectButton'");
    view = finder.castView(view, R.id.cancel_collect, "field 'mCancelCollectButton'");
    target.mCancelCollectButton = (android.widget.Button) view;
  }

  @Override public void reset(T target) {
    target.image = null;
    target.summary = null;
    target.name = null;
    target.count = null;
    target.mContentLayout = null;
    target.mStatusLayout = null;
    target.mCancelCollectButton = null;
  }
}
