/*
 * Fills the five view fields of a message row holder by finding each id inside the row passed as
 * source and casting the view to the field's type, then reset clears all five. Each lookup is
 * required, so a row layout that lacks any of these ids fails inside the finder instead of leaving
 * a field null.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class UserMessageFragment$ItemViewHolder$$ViewInjector<T extends com.meizu.media.ebook.fragment.UserMessageFragment.ItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mUserIcon'");
    target.mUserIcon = finder.castView(view, R.id.icon, "field 'mUserIcon'");
    view = finder.findRequiredView(source, R.id.not_read, "field 'mNotRead'");
    target.mNotRead = finder.castView(view, R.id.not_read, "field 'mNotRead'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.detail, "field 'mDetail'");
    target.mDetail = finder.castView(view, R.id.detail, "field 'mDetail'");
  }

  /**
   * Undoes inject field by field in the same order, so a reset holder keeps no references to the
   * row's views.
   */
  @Override public void reset(T target) {
    target.mUserIcon = null;
    target.mNotRead = null;
    target.mName = null;
    target.mTime = null;
    target.mDetail = null;
  }
}
