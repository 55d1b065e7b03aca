/*
 * Looks up the edit field, send button and count label of a CommentEditText by resource id and
 * assigns them to its fields; reset sets the same three fields back to null.
 */
package com.meizu.media.ebook.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class CommentEditText$$ViewInjector<T extends CommentEditText> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView fails when the id is absent from source, and uses the quoted
    // field name in its error.
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mCommentEdit'");
    finder.castView(view, R.id.edit_text, "field 'mCommentEdit'");
    target.mCommentEdit = (DispatchEditText) view;
    view = finder.findRequiredView(source, R.id.comment_send, "field 'mSend'");
    finder.castView(view, R.id.comment_send, "field 'mSend'");
    target.mSend = (Button) view;
    view = finder.findRequiredView(source, R.id.comment_edit_count, "field 'mCount'");
    finder.castView(view, R.id.comment_edit_count, "field 'mCount'");
    target.mCount = (TextView) view;
  }

  @Override public void reset(T target) {
    target.mCommentEdit = null;
    target.mSend = null;
    target.mCount = null;
  }
}
