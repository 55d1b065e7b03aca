/*
 * Binds the bookstore fragment's two gradient background views from its layout, and nulls them on
 * reset. Both are required lookups, so a layout without either id fails injection.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class BookstoreFragment$$ViewInjector<T extends BookstoreFragment>
    implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, T bookstorefragment, Object obj)
    {
        bookstorefragment.mGradientBg = (View)finder.findRequiredView(obj, R.id.mz_banner_view_gradient_bg, "field 'mGradientBg'");
        bookstorefragment.mGradientBgParent = (View)finder.findRequiredView(obj, R.id.mz_banner_view_gradient_bg_parent, "field 'mGradientBgParent'");
    }

    @Override
    public void reset(T bookstorefragment)
    {
        // Nulling both fields keeps the fragment from holding its views once its view is torn
        // down.
        bookstorefragment.mGradientBg = null;
        bookstorefragment.mGradientBgParent = null;
    }
}
