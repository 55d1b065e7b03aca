/*
 * Binds DownloadFragment's pager view from the inflated layout, failing if the view is missing or
 * not a ViewPager; reset nulls the field after the view is destroyed.
 */
package com.meizu.media.ebook.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class DownloadFragment$$ViewInjector<T extends DownloadFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mViewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    }

    @Override
    public void reset(T target) {
        target.mViewPager = null;
    }
}
