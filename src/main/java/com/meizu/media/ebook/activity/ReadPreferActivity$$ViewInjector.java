/*
 * Binds ReadPreferActivity's views: inject looks up the OK button, stores it in btnOk and sends
 * its clicks to onOkClick, and sends clicks on the cancel button to onCancelClick, both through
 * debouncing listeners.
 */
package com.meizu.media.ebook.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;

public class ReadPreferActivity$$ViewInjector<T extends ReadPreferActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.read_prefer_ok, "field 'btnOk' and method 'onOkClick'");
    target.btnOk = finder.castView(view, R.id.read_prefer_ok, "field 'btnOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onOkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.read_prefer_cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onCancelClick();
      }
    });
  }

  /**
   * Only btnOk is cleared; the click listeners set by inject stay on their views.
   */
  @Override public void reset(T target) {
    target.btnOk = null;
  }
}
