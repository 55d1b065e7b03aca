/*
 * Binds the eight view fields of a column row holder to views looked up by id in a source, and
 * later clears them. inject finds each view with findRequiredView, which takes the field's
 * description for its error message, then casts it to the field's type; reset sets the same fields
 * back to null so the holder no longer references the views.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBSubscribeButton;

public class AttendingColumnFragment$ViewHolder$$ViewInjector<T extends AttendingColumnFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Each binding passes the id and field description twice, once for the lookup of a required
    // view and once for the cast, so a missing view or a view of the wrong type is reported
    // against the named field.
    target.mColumnImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mColumnImage'"), R.id.image, "field 'mColumnImage'");
    target.mColumnName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'mColumnName'"), R.id.name, "field 'mColumnName'");
    target.mAttendAmount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.amount, "field 'mAttendAmount'"), R.id.amount, "field 'mAttendAmount'");
    target.mDefaultForce = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.default_force, "field 'mDefaultForce'"), R.id.default_force, "field 'mDefaultForce'");
    target.mColumnSummary = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.summary, "field 'mColumnSummary'"), R.id.summary, "field 'mColumnSummary'");
    target.mAttendButton = (EBSubscribeButton) finder.castView((View) finder.findRequiredView(source, R.id.attend_button, "field 'mAttendButton'"), R.id.attend_button, "field 'mAttendButton'");
    target.mColumnLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.view_layout, "field 'mColumnLayout'"), R.id.view_layout, "field 'mColumnLayout'");
    target.mButtonLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.button_layout, "field 'mButtonLayout'"), R.id.button_layout, "field 'mButtonLayout'");
  }

  /**
   * Nulls every field that inject assigned; a field added to inject must also be cleared here.
   */
  @Override public void reset(T target) {
    target.mColumnImage = null;
    target.mColumnName = null;
    target.mAttendAmount = null;
    target.mDefaultForce = null;
    target.mColumnSummary = null;
    target.mAttendButton = null;
    target.mColumnLayout = null;
    target.mButtonLayout = null;
  }
}
