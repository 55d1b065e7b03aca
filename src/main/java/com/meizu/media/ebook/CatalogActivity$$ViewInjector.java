/*
 * Binds the six view fields of a CatalogActivity to views in its inflated layout, and clears them
 * again. inject looks each resource id up with findRequiredView, passing a field description that
 * the finder uses in its error message when the view is missing. It then casts the view to the
 * field's declared type. reset nulls the same six fields so the activity stops holding its views.
 */
package com.meizu.media.ebook;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CatalogActivity$$ViewInjector<T extends CatalogActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T activity, Object source) {
        activity.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.catalog_viewpager, "field 'mViewPager'"), R.id.catalog_viewpager, "field 'mViewPager'");
        activity.mTitleView = finder.castView((View) finder.findRequiredView(source, R.id.catalog_activity_title, "field 'mTitleView'"), R.id.catalog_activity_title, "field 'mTitleView'");
        // mContent and mContentDivider are declared as plain View, so they skip the castView step
        // that the typed fields need.
        activity.mContent = (View) finder.findRequiredView(source, R.id.content, "field 'mContent'");
        activity.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.catalog_toolbar, "field 'mToolbar'"), R.id.catalog_toolbar, "field 'mToolbar'");
        activity.mBackButton = finder.castView((View) finder.findRequiredView(source, R.id.catalog_back_button, "field 'mBackButton'"), R.id.catalog_back_button, "field 'mBackButton'");
        activity.mContentDivider = (View) finder.findRequiredView(source, R.id.catalog_content_divider, "field 'mContentDivider'");
    }

    @Override
    public void reset(T target) {
        // Must clear exactly the fields inject sets; any field left out here keeps its view
        // reachable after reset.
        target.mViewPager = null;
        target.mTitleView = null;
        target.mContent = null;
        target.mToolbar = null;
        target.mBackButton = null;
        target.mContentDivider = null;
    }
}
