/*
 * Binds the author row's image, name and summary views from a search result item into the holder's
 * fields, and clears them again on reset. inject uses findRequiredView, so a missing id fails with
 * a message naming the field. castView then checks that the view has the field's type.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

import com.meizu.media.ebook.widget.ShapedImageView;

public class SearchFragment$AuthorViewHolder$$ViewInjector<T extends SearchFragment$AuthorViewHolder> implements ButterKnife.Injector<T> {

    /**
     * Nulls every injected field so the holder no longer keeps the row's views.
     */
    public void reset(T pTarget) {
        pTarget.mAuthorImage = null;
        pTarget.mAuthorName = null;
        pTarget.mAuthorSummary = null;
    }

    public void inject(ButterKnife.Finder pFinder, T pTarget, Object pSource) {
        pTarget.mAuthorImage = (ShapedImageView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.image, "field 'mAuthorImage'"), R.id.image, "field 'mAuthorImage'");
        pTarget.mAuthorName = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.name, "field 'mAuthorName'"), R.id.name, "field 'mAuthorName'");
        pTarget.mAuthorSummary = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.summary, "field 'mAuthorSummary'"), R.id.summary, "field 'mAuthorSummary'");
    }
}
