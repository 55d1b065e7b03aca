/*
 * Fills a DataViewHolder's fields from its item view: book_thought and header are cast to their
 * field types, block is stored as a plain View, and reset sets all three back to null.
 */
package com.meizu.media.ebook.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.BookThoughtView;

public class BookThoughtsAdapter$DataViewHolder$$ViewInjector<T extends BookThoughtsAdapter.DataViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.book_thought, "field 'mBookThought'");
    target.mBookThought = finder.castView(view, R.id.book_thought, "field 'mBookThought'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.block, "field 'mBlock'");
    target.mBlock = view;
  }

  @Override public void reset(T target) {
    target.mBookThought = null;
    target.mHeader = null;
    target.mBlock = null;
  }
}
