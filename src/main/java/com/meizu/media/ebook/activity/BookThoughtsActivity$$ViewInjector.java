/*
 * Binds the five BookThoughtsActivity view fields to views in the inflated layout, following
 * ButterKnife's Injector contract. inject looks up each id through the finder, passing a
 * description naming the field so a missing required view can be reported, and casts the result to
 * the field's type; reset clears the same fields.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBEmptyView;

import flyme.support.v7.widget.RecyclerView;

public class BookThoughtsActivity$$ViewInjector<T extends com.meizu.media.ebook.activity.BookThoughtsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The list and empty view use the platform ids android.R.id.list and android.R.id.empty, so
    // the activity layout must declare views with those ids.
    target.mList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, android.R.id.list, "field 'mList'"), android.R.id.list, "field 'mList'");
    target.mRoot = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.root, "field 'mRoot'"), R.id.root, "field 'mRoot'");
    target.mLoadingView = (View) finder.findRequiredView(source, R.id.progress_container, "field 'mLoadingView'");
    target.mEmptyView = (EBEmptyView) finder.castView((View) finder.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'"), android.R.id.empty, "field 'mEmptyView'");
    target.mHeader = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.header, "field 'mHeader'"), R.id.header, "field 'mHeader'");
  }

  /**
   * Nulls exactly the fields inject assigned, so the target no longer holds these views after a
   * reset.
   */
  @Override public void reset(T target) {
    target.mList = null;
    target.mRoot = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
    target.mHeader = null;
  }
}
