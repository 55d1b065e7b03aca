/*
 * Looks up the view with id viewpager in the inflated layout, fails if it is missing, casts it
 * into the fragment's mViewPager field, and sets that field back to null on reset.
 */
package com.meizu.media.ebook.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class UserCouponFragment$$ViewInjector<T extends UserCouponFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
  }
}
