/*
 * Binds the no_book TextView in a footer row's layout to the holder's noBookText field, and reset
 * clears it again; if the view is absent, findRequiredView fails and names the field in its
 * message.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class AuthorDetailFragment$FooterViewHolder$$ViewInjector<T extends AuthorDetailFragment.FooterViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_book, "field 'noBookText'");
    target.noBookText = finder.castView(view, R.id.no_book, "field 'noBookText'");
  }

  @Override public void reset(T target) {
    target.noBookText = null;
  }
}
