/*
 * Fills the fragment's edit-box and empty-text fields from views found by id in the given source,
 * and nulls them on reset. findRequiredView fails with the quoted field name when an id is
 * missing, and castView checks the type.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.CommentEditText;

public class CommentDetailFragment$$ViewInjector<T extends CommentDetailFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        target.mCommentEditText = (CommentEditText) finder.castView(finder.<View>findRequiredView(source, R.id.reply_edit, "field 'mCommentEditText'"), R.id.reply_edit, "field 'mCommentEditText'");
        target.mBusinessEmpty = (TextView) finder.castView(finder.<View>findRequiredView(source, R.id.business_empty, "field 'mBusinessEmpty'"), R.id.business_empty, "field 'mBusinessEmpty'");
    }

    /**
     * Afterwards both fields stay null until inject runs again.
     */
    @Override
    public void reset(T target) {
        target.mCommentEditText = null;
        target.mBusinessEmpty = null;
    }
}
