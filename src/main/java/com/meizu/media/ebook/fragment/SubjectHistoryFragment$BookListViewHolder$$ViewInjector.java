/*
 * Binds the three view fields of the fragment's book-list row holder by resource id. inject finds
 * each view as required in the source and casts the image and summary views to their field types.
 * reset clears the same three fields, so the holder stops referring to those views.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

public class SubjectHistoryFragment$BookListViewHolder$$ViewInjector<T extends SubjectHistoryFragment.BookListViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.summary, "field 'summary'");
    // bookListLayout is declared as a plain View, so this view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.booklist_layout, "field 'bookListLayout'");
    target.bookListLayout = view;
  }

  @Override public void reset(T target) {
    target.image = null;
    target.summary = null;
    target.bookListLayout = null;
  }
}
