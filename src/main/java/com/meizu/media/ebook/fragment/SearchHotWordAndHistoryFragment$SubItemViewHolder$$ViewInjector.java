/*
 * Fills one word row. The word text view is required, while the delete button is looked up as
 * optional, so a row layout without it leaves mDeleteHistoryButton null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SearchHotWordAndHistoryFragment$SubItemViewHolder$$ViewInjector<T extends SearchHotWordAndHistoryFragment.SubItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_word, "field 'mSearchWord'");
    target.mSearchWord = (TextView) finder.castView(view, R.id.search_word, "field 'mSearchWord'");
    // When no view is found, null passes through castView, which is why SubItemViewHolder checks
    // the button for null before using it.
    view = finder.findOptionalView(source, R.id.delete_history, null);
    target.mDeleteHistoryButton = (ImageButton) finder.castView(view, R.id.delete_history, "field 'mDeleteHistoryButton'");
  }

  @Override public void reset(T target) {
    target.mSearchWord = null;
    target.mDeleteHistoryButton = null;
  }
}
