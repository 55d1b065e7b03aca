/*
 * Binds the text view and divider of a table-of-contents row holder when ButterKnife.inject runs
 * in its constructor. A missing id fails with the quoted field name, and reset clears both
 * references.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChapterFragment$LocalChapterViewHolder$$ViewInjector<T extends ChapterFragment$LocalChapterViewHolder> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.mTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fbReadText, "field 'mTextView'"), R.id.fbReadText, "field 'mTextView'");
        target.mDivider = (View) finder.findRequiredView(source, R.id.chapter_divider, "field 'mDivider'");
    }

    @Override
    public void reset(T target) {
        target.mTextView = null;
        target.mDivider = null;
    }
}
