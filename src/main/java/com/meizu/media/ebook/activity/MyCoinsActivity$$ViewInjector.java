/*
 * Binds the views of a MyCoinsActivity layout to the activity's fields and wires two click
 * handlers. The reset method clears those fields again. inject must run after the content view is
 * set, because every lookup is a required one. After reset the fields are null, so later callbacks
 * in the activity must check them.
 */
package com.meizu.media.ebook.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class MyCoinsActivity$$ViewInjector<T extends com.meizu.media.ebook.activity.MyCoinsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found first and then cast to its declared type. The description string is what
    // the finder reports if the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.scrollview, "field 'scrollview'");
    target.scrollview = finder.castView(view, R.id.scrollview, "field 'scrollview'");
    view = finder.findRequiredView(source, R.id.my_coins_tips, "field 'mTvTips'");
    target.mTvTips = finder.castView(view, R.id.my_coins_tips, "field 'mTvTips'");
    view = finder.findRequiredView(source, R.id.my_coins_balance, "field 'mTvBalance'");
    target.mTvBalance = finder.castView(view, R.id.my_coins_balance, "field 'mTvBalance'");
    view = finder.findRequiredView(source, R.id.my_progress_container, "field 'mProgressView'");
    target.mProgressView = finder.castView(view, R.id.my_progress_container, "field 'mProgressView'");
    view = finder.findRequiredView(source, R.id.my_coins_main_view, "field 'mMainView'");
    target.mMainView = finder.castView(view, R.id.my_coins_main_view, "field 'mMainView'");
    view = finder.findRequiredView(source, R.id.my_coins_empty, "field 'mEmptyView' and method 'onEmptyViewOnClick'");
    target.mEmptyView = finder.castView(view, R.id.my_coins_empty, "field 'mEmptyView'");
    // The empty view both fills a field and forwards its clicks. The debouncing listener filters
    // out repeated clicks that arrive together, so one tap starts only one reload.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEmptyViewOnClick();
        }
      });
    // The detail button is only bound to a click handler. No field holds it, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.my_coins_detail, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.scrollview = null;
    target.mTvTips = null;
    target.mTvBalance = null;
    target.mProgressView = null;
    target.mMainView = null;
    target.mEmptyView = null;
  }
}
