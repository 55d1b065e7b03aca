/*
 * Binds the book row's cover image, name, author text and action button from a search result item
 * into the holder's fields, and nulls them on reset. Each view is looked up with findRequiredView,
 * so a missing id fails with a message naming the field. castView then checks that the view has
 * the field's declared type before it is assigned.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SearchFragment$BookViewHolder$$ViewInjector<T extends SearchFragment$BookViewHolder> implements ButterKnife.Injector<T> {

    public void reset(T pTarget) {
        pTarget.mBookImage = null;
        pTarget.mBookName = null;
        pTarget.mBookAuthor = null;
        pTarget.mButton = null;
    }

    /**
     * Fills all four fields; the button is cast to TextView, matching the declared field type.
     */
    public void inject(ButterKnife.Finder pFinder, T pTarget, Object pSource) {
        pTarget.mBookImage = (ImageView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.image, "field 'mBookImage'"), R.id.image, "field 'mBookImage'");
        pTarget.mBookName = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.name, "field 'mBookName'"), R.id.name, "field 'mBookName'");
        pTarget.mBookAuthor = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.author, "field 'mBookAuthor'"), R.id.author, "field 'mBookAuthor'");
        pTarget.mButton = (TextView)pFinder.castView((View)pFinder.findRequiredView(pSource, R.id.attend_button, "field 'mButton'"), R.id.attend_button, "field 'mButton'");
    }
}
