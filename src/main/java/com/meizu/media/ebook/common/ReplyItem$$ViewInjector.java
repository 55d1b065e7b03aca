/*
 * Binds ReplyItem's mReplyItem field to the view with id reply_item inside source, failing when
 * that view is absent. reset clears the field again.
 */
package com.meizu.media.ebook.common;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ReplyItem$$ViewInjector<T extends com.meizu.media.ebook.common.ReplyItem> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reply_item, "field 'mReplyItem'");
    target.mReplyItem = finder.castView(view, R.id.reply_item, "field 'mReplyItem'");
  }

  @Override public void reset(T target) {
    target.mReplyItem = null;
  }
}
