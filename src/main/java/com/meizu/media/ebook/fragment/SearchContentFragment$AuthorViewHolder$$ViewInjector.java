/*
 * Binds the three views of an author search-result row to an AuthorViewHolder. inject looks up
 * each id in source through the Finder as a required view, casts it to the field's type and stores
 * it; reset clears the same three fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class SearchContentFragment$AuthorViewHolder$$ViewInjector<T extends SearchContentFragment.AuthorViewHolder>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup carries a description of the target field, which the Finder uses to name it
        // when the view is missing or of the wrong type.
        view = (View) finder.findRequiredView(source, R.id.image,
                "field 'mAuthorImage'");
        target.mAuthorImage = finder.castView(view, R.id.image,
                "field 'mAuthorImage'");
        view = (View) finder.findRequiredView(source, R.id.name,
                "field 'mAuthorName'");
        target.mAuthorName = finder.castView(view, R.id.name,
                "field 'mAuthorName'");
        view = (View) finder.findRequiredView(source, R.id.summary,
                "field 'mAuthorSummary'");
        target.mAuthorSummary = finder.castView(view, R.id.summary,
                "field 'mAuthorSummary'");
    }

    @Override
    public void reset(T target) {
        target.mAuthorImage = null;
        target.mAuthorName = null;
        target.mAuthorSummary = null;
    }
}
