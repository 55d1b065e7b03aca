/*
 * Binds the history title view into historyWord and clears it on reset. The list holder's injector
 * calls both methods before handling its own rows.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SearchHotWordAndHistoryFragment$SearchContainerViewHolder$$ViewInjector<T extends SearchHotWordAndHistoryFragment.SearchContainerViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history_word, "field 'historyWord'");
    target.historyWord = (TextView) finder.castView(view, R.id.history_word, "field 'historyWord'");
  }

  @Override public void reset(T target) {
    target.historyWord = null;
  }
}
