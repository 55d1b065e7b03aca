/*
 * Fills the three injected fields of a book-list row holder. inject finds the image, summary and
 * book-list layout by id under the source and stores them in the target, failing with the quoted
 * field name if a view is absent. reset sets all three fields back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.meizu.media.common.widget.FoldableTextView;
import com.meizu.media.ebook.R;

public class CollectedBookListFragment$BookListViewHolder$$ViewInjector<T extends CollectedBookListFragment.BookListViewHolder>
		implements
			ButterKnife.Injector<T> {
	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.image, "field 'image'");
		target.image = finder.castView(view, R.id.image, "field 'image'");
		view = finder.findRequiredView(source, R.id.summary, "field 'summary'");
		target.summary = finder.castView(view, R.id.summary, "field 'summary'");
		view = finder.findRequiredView(source, R.id.booklist_layout, "field 'bookListLayout'");
		// This field is a plain View, so it is stored without going through castView.
		target.bookListLayout = view;
	}

	@Override
	public void reset(T target) {
		target.image = null;
		target.summary = null;
		target.bookListLayout = null;
	}
}
