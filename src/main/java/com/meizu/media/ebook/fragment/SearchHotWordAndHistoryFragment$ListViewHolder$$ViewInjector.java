/*
 * Extends the container injector, so the parent fills historyWord first. The ten word rows are
 * then gathered into one list on wordViews. Reset clears this holder's list after the parent
 * clears its own field.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class SearchHotWordAndHistoryFragment$ListViewHolder$$ViewInjector<T extends SearchHotWordAndHistoryFragment.ListViewHolder> extends SearchHotWordAndHistoryFragment$SearchContainerViewHolder$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Calling the parent first sets historyWord before the rows, and a missing history view fails
    // before any row is looked up.
    super.inject(finder, target, source);

    // List order fixes each row's index in collectSubItems and bindWords, so word i of a block
    // lands in the i-th row, e.g. the third word goes to word_three. All ten ids are required.
    target.wordViews = ButterKnife.Finder.listOf(
      finder.<View>findRequiredView(source, R.id.word_one, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_two, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_three, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_four, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_five, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_six, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_seven, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_eight, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_nine, "field 'items'"), 
      finder.<View>findRequiredView(source, R.id.word_ten, "field 'items'")
    );
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.wordViews = null;
  }
}
