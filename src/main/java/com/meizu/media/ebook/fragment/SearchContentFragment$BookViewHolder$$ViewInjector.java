/*
 * Binds the five views of a book search-result row to a BookViewHolder: the cover, name, author,
 * the action button and the link-type label. inject finds each required view by id in source,
 * casts it and assigns it, reusing one local variable for every lookup. reset nulls the same five
 * fields so the holder drops its view references.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SearchContentFragment$BookViewHolder$$ViewInjector<T extends SearchContentFragment.BookViewHolder>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.image, "field 'mBookImage'");
        target.mBookImage = finder.castView(view, R.id.image, "field 'mBookImage'");
        view = (View) finder.findRequiredView(source, R.id.name, "field 'mBookName'");
        target.mBookName = finder.castView(view, R.id.name, "field 'mBookName'");
        view = (View) finder.findRequiredView(source, R.id.author, "field 'mBookAuthor'");
        target.mBookAuthor = finder.castView(view, R.id.author, "field 'mBookAuthor'");
        // The button and label ids differ from their field names, so the description string is
        // what identifies the field when a lookup fails.
        view = (View) finder.findRequiredView(source, R.id.attend_button, "field 'mButton'");
        target.mButton = finder.castView(view, R.id.attend_button, "field 'mButton'");
        view = (View) finder.findRequiredView(source, R.id.link_type, "field 'mLink'");
        target.mLink = finder.castView(view, R.id.link_type, "field 'mLink'");
    }

    @Override
    public void reset(T target) {
        target.mBookImage = null;
        target.mBookName = null;
        target.mBookAuthor = null;
        target.mButton = null;
        target.mLink = null;
    }
}
