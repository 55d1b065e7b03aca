/*
 * Binds the write-comment button and the empty-message text view of a CommentListFragment from
 * their layout ids, and clears both fields again on reset.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CommentListFragment$$ViewInjector<T extends CommentListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is missing, so both views must
    // exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.write_comment, "field 'mWriteCommentButton'");
    target.mWriteCommentButton = (Button) finder.castView(view, R.id.write_comment, "field 'mWriteCommentButton'");
    view = finder.findRequiredView(source, R.id.business_empty, "field 'mBusinessEmpty'");
    target.mBusinessEmpty = (TextView) finder.castView(view, R.id.business_empty, "field 'mBusinessEmpty'");
  }

  @Override public void reset(T target) {
    target.mWriteCommentButton = null;
    target.mBusinessEmpty = null;
  }
}
