/*
 * Binds the fragment's no-message TextView from the inflated root into mNoMessage when inject
 * runs, and reset clears that field so the fragment stops holding the view once it is torn down.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class UserMessageFragment$$ViewInjector<T extends com.meizu.media.ebook.fragment.UserMessageFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_message, "field 'mNoMessage'");
    target.mNoMessage = finder.castView(view, R.id.no_message, "field 'mNoMessage'");
  }

  @Override public void reset(T target) {
    target.mNoMessage = null;
  }
}
