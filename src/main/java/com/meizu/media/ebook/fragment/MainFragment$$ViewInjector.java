/*
 * Binds the view with id viewpager from the inflated layout into MainFragment.mViewPager, failing
 * if that view is absent; reset sets the field back to null when the view is released.
 */
package com.meizu.media.ebook.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class MainFragment$$ViewInjector<T extends MainFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
  }
}
