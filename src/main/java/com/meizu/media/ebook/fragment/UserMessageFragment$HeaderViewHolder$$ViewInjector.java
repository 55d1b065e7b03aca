/*
 * Looks up the sign_all view inside a header row and stores it in the holder's mSignAll field;
 * reset sets it back to null. The quoted field text only labels the failure raised when the view
 * is missing.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class UserMessageFragment$HeaderViewHolder$$ViewInjector<T extends com.meizu.media.ebook.fragment.UserMessageFragment.HeaderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_all, "field 'mSignAll'");
    target.mSignAll = finder.castView(view, R.id.sign_all, "field 'mSignAll'");
  }

  @Override public void reset(T target) {
    target.mSignAll = null;
  }
}
