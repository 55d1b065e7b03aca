/*
 * Gives a TxtChapterViewHolder its mTextView from the same epub_chapter_title id that the local
 * row uses, failing when the view is absent. reset sets the field back to null.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChapterActivity$TxtChapterViewHolder$$ViewInjector<T extends ChapterActivity.TxtChapterViewHolder>
    implements ButterKnife.Injector<T> {

  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.epub_chapter_title, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.epub_chapter_title, "field 'mTextView'");
  }

  public void reset(T target) {
    target.mTextView = null;
  }
}
