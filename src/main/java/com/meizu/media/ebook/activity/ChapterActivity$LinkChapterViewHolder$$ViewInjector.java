/*
 * Binds a LinkChapterViewHolder to the same three chapter_item ids that the online row uses.
 * inject finds the title, lock icon and volume views in source through the Finder, failing when
 * one is missing, and casts each into its field. reset nulls those fields again, so the holder
 * keeps no views.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;

public class ChapterActivity$LinkChapterViewHolder$$ViewInjector<T extends ChapterActivity.LinkChapterViewHolder>
    implements ButterKnife.Injector<T> {

  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chapter_title, "field 'mChapterTitle'");
    target.mChapterTitle = finder.castView(view, R.id.chapter_title, "field 'mChapterTitle'");
    view = finder.findRequiredView(source, R.id.chapter_free_icon, "field 'mFreeIcon'");
    target.mFreeIcon = finder.castView(view, R.id.chapter_free_icon, "field 'mFreeIcon'");
    view = finder.findRequiredView(source, R.id.chapter_volume_view, "field 'mVolumeView'");
    target.mVolumeView = finder.castView(view, R.id.chapter_volume_view, "field 'mVolumeView'");
  }

  public void reset(T target) {
    target.mChapterTitle = null;
    target.mFreeIcon = null;
    target.mVolumeView = null;
  }
}
