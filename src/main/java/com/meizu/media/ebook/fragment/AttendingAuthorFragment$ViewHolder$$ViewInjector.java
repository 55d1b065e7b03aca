/*
 * Binds the seven view fields of an AttendingAuthorFragment.ViewHolder to the views with matching
 * ids inside a given item layout, and clears them again. inject looks up each id under source
 * through the Finder, casts the view to the field's type and assigns it. The quoted field name
 * goes with each call so a missing or mismatched view can be reported by that name. reset sets the
 * same seven fields back to null so the holder stops referencing the views.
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

public class AttendingAuthorFragment$ViewHolder$$ViewInjector<T extends AttendingAuthorFragment.ViewHolder> implements ButterKnife.Injector<T> {
    /**
     * Every lookup goes through findRequiredView, so each of these ids is expected to exist in the
     * item layout. The single view variable is reused for each id before the cast.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'mAuthorImage'");
        target.mAuthorImage = finder.castView(view, R.id.image, "field 'mAuthorImage'");
        view = finder.findRequiredView(source, R.id.name, "field 'mAuthorName'");
        target.mAuthorName = finder.castView(view, R.id.name, "field 'mAuthorName'");
        view = finder.findRequiredView(source, R.id.amount, "field 'mAttendAmount'");
        target.mAttendAmount = finder.castView(view, R.id.amount, "field 'mAttendAmount'");
        view = finder.findRequiredView(source, R.id.summary, "field 'mAuthorSummary'");
        target.mAuthorSummary = finder.castView(view, R.id.summary, "field 'mAuthorSummary'");
        view = finder.findRequiredView(source, R.id.attend_button, "field 'mAttendButton'");
        target.mAttendButton = finder.castView(view, R.id.attend_button, "field 'mAttendButton'");
        view = finder.findRequiredView(source, R.id.button_layout, "field 'mButtonLayout'");
        target.mButtonLayout = finder.castView(view, R.id.button_layout, "field 'mButtonLayout'");
        view = finder.findRequiredView(source, R.id.view_layout, "field 'mAuthorLayout'");
        target.mAuthorLayout = finder.castView(view, R.id.view_layout, "field 'mAuthorLayout'");
    }

    @Override public void reset(T target) {
        target.mAuthorImage = null;
        target.mAuthorName = null;
        target.mAttendAmount = null;
        target.mAuthorSummary = null;
        target.mAttendButton = null;
        target.mButtonLayout = null;
        target.mAuthorLayout = null;
    }
}
