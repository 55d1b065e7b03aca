/*
 * Finds the bookmark list view and the empty-state text view by resource id in the given source
 * and casts them into the fragment's fields; reset sets both fields back to null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class NewBookMarkFragment$$ViewInjector<T extends com.meizu.media.ebook.fragment.NewBookMarkFragment> implements ButterKnife.Injector<T> { 
	  /**
	   * Each id must be present in the source, and the quoted field name identifies which one is
	   * missing in the resulting error.
	   */
	  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) { 
	    View view;
	    view = finder.findRequiredView(source, R.id.bookmark_listview, "field 'mBookmarkListView'");
	    target.mBookmarkListView = (ExpandableListView) finder.castView(view, R.id.bookmark_listview, "field 'mBookmarkListView'");
	    view = finder.findRequiredView(source, R.id.bookmark_emptyview, "field 'mEmptyView'");
	    target.mEmptyView = (TextView) finder.castView(view, R.id.bookmark_emptyview, "field 'mEmptyView'");
	  }

	  @Override public void reset(T target) { 
	    target.mBookmarkListView = null;
	    target.mEmptyView = null;
	  }
	}
