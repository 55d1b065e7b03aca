/*
 * Fills the five view fields of a book row holder, and later clears them. inject looks up each id
 * through the finder, which demands that the view exists and casts it to the field's type. Any
 * error names the field. reset sets the same five fields back to null, so the holder stops holding
 * its views.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CategoryDetailFragment$ViewHolder$$ViewInjector<T extends CategoryDetailFragment.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * The source is passed through unchanged, so the finder searches whatever object it is given.
     * The holder's constructor gives it the row's item view.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mBookImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mBookImage'"), R.id.image, "field 'mBookImage'");
        target.mBookName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mBookName'"), R.id.title, "field 'mBookName'");
        target.mAuthorName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.author, "field 'mAuthorName'"), R.id.author, "field 'mAuthorName'");
        target.mSummary = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.summary, "field 'mSummary'"), R.id.summary, "field 'mSummary'");
        target.mEndStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.serialize_info, "field 'mEndStatus'"), R.id.serialize_info, "field 'mEndStatus'");
    }

    @Override public void reset(T target) {
        target.mBookImage = null;
        target.mBookName = null;
        target.mAuthorName = null;
        target.mSummary = null;
        target.mEndStatus = null;
    }
}
