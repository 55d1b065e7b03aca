/*
 * Binds nine view fields of a SignInActivity to the views with matching resource ids, and clears
 * them again. inject asks the Finder for each id in the source, casts the result to the field's
 * declared widget type and stores it on the target, and reset nulls the same nine fields. inject
 * needs the layout to be in place first, since every lookup is required.
 */
package com.meizu.media.ebook.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.ShapedImageView;

public class SignInActivity$$ViewInjector<T extends com.meizu.media.ebook.activity.SignInActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so ButterKnife throws if an id is absent from the source or its view
   * is of the wrong class. The quoted field description only feeds that error message. The single
   * view variable is reused for every lookup.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.summary, "field 'mSummary'");
    target.mSummary = (TextView) finder.castView(view, R.id.summary, "field 'mSummary'");
    view = (View) finder.findRequiredView(source, R.id.sign_img, "field 'mImage'");
    target.mImage = (ShapedImageView) finder.castView(view, R.id.sign_img, "field 'mImage'");
    view = (View) finder.findRequiredView(source, R.id.subitem_one, "field 'mOne'");
    target.mOne = (LinearLayout) finder.castView(view, R.id.subitem_one, "field 'mOne'");
    view = (View) finder.findRequiredView(source, R.id.subitem_two, "field 'mTwo'");
    target.mTwo = (LinearLayout) finder.castView(view, R.id.subitem_two, "field 'mTwo'");
    view = (View) finder.findRequiredView(source, R.id.subitem_three, "field 'mThree'");
    target.mThree = (LinearLayout) finder.castView(view, R.id.subitem_three, "field 'mThree'");
    view = (View) finder.findRequiredView(source, R.id.view_all, "field 'mViewAll'");
    target.mViewAll = (TextView) finder.castView(view, R.id.view_all, "field 'mViewAll'");
    view = (View) finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = (ImageButton) finder.castView(view, R.id.close, "field 'close'");
    view = (View) finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mRoot = (RelativeLayout) finder.castView(view, R.id.root, "field 'mRoot'");
  }

  /**
   * Drops the view references so the target stops holding the old views; the views themselves are
   * not changed.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mSummary = null;
    target.mImage = null;
    target.mOne = null;
    target.mTwo = null;
    target.mThree = null;
    target.mViewAll = null;
    target.close = null;
    target.mRoot = null;
  }
}
