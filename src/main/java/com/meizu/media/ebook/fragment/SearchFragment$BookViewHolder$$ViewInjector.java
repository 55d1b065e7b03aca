package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

/**
 * Binds the book row's views; findRequiredView throws if any id is missing from the layout.
 */
public class SearchFragment$BookViewHolder$$ViewInjector<T extends SearchFragment$BookViewHolder> implements ButterKnife.Injector<T> {

    public void reset(T pTarget) {
        pTarget.mBookImage = null;
        pTarget.mBookName = null;
        pTarget.mBookAuthor = null;
        pTarget.mButton = null;
    }

    /**
     * Image and name share their ids with the author row.
     */
    public void inject(ButterKnife.Finder pFinder, T pTarget, Object pSource) {
        pTarget.mBookImage = (ImageView)pFinder.castView((View)pFinder.findRequiredView(pSource, 2131755106, "field 'mBookImage'"), 2131755106, "field 'mBookImage'");
        pTarget.mBookName = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, 2131755166, "field 'mBookName'"), 2131755166, "field 'mBookName'");
        pTarget.mBookAuthor = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, 2131755200, "field 'mBookAuthor'"), 2131755200, "field 'mBookAuthor'");
        pTarget.mButton = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, 2131755162, "field 'mButton'"), 2131755162, "field 'mButton'");
    }
}
