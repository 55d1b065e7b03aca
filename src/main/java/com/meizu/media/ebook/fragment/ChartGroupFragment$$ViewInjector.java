/*
 * Binds ChartGroupFragment's pager and empty-message views. inject finds the required views with
 * ids viewpager and empty in the source, casts them to ViewPager and TextView, and stores them in
 * mViewPager and mEmpty. reset nulls both fields; ChartGroupFragment.onDestroyView triggers it
 * through ButterKnife.reset.
 */
package com.meizu.media.ebook.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

// Generated code from Butter Knife. Do not modify!
public class ChartGroupFragment$$ViewInjector<T extends com.meizu.media.ebook.fragment.ChartGroupFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = (TextView) finder.castView(view, R.id.empty, "field 'mEmpty'");
  }

  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mEmpty = null;
  }
}
