/*
 * Binds the five views that WriteCommentFragment's layout provides to the fragment's
 * package-visible fields, and clears them again, following ButterKnife's Injector contract: inject
 * looks each id up in the given source through the Finder and casts it to the field's type, while
 * reset nulls the same fields.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.common.widget.MzRatingBar;
import com.meizu.media.ebook.R;

public class WriteCommentFragment$$ViewInjector<T extends com.meizu.media.ebook.fragment.WriteCommentFragment> implements ButterKnife.Injector<T> {
  /**
   * Every view is looked up as required, so a missing id makes the finder fail with the quoted
   * field name instead of leaving the field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'");
    target.mRatingBar = finder.castView(view, R.id.rating_bar, "field 'mRatingBar'");
    view = finder.findRequiredView(source, R.id.comment_edit, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.comment_edit, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.rating_tag, "field 'mRatingTag'");
    target.mRatingTag = finder.castView(view, R.id.rating_tag, "field 'mRatingTag'");
    view = finder.findRequiredView(source, R.id.text_num, "field 'mTextNum'");
    target.mTextNum = finder.castView(view, R.id.text_num, "field 'mTextNum'");
  }

  /**
   * Sets each field filled by inject back to null so the fragment keeps no view references.
   */
  @Override public void reset(T target) {
    target.mScrollView = null;
    target.mRatingBar = null;
    target.mEditText = null;
    target.mRatingTag = null;
    target.mTextNum = null;
  }
}
