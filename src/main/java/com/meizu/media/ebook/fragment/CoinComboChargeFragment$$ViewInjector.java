/*
 * Binds the fragment's view fields to views found by id in an inflated layout, and clears them
 * again. inject looks up each id in source through the Finder, casts the view when the field is
 * narrower than View, and assigns it to the target. It also hangs a click listener on the toolbar
 * button that calls onBackBtnClick. reset nulls the same eleven fields, so it pairs with inject
 * over one view lifetime.
 */
package com.meizu.media.ebook.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.meizu.media.ebook.R;
import com.meizu.media.ebook.widget.EBEmptyView;

public class CoinComboChargeFragment$$ViewInjector<T extends CoinComboChargeFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView call gets a quoted description, which names the field in the error
   * raised when the layout lacks that id. Every binding here is required, so a layout missing any
   * of these ids fails the whole inject.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sub_title, "field 'toolbarSubTitle'");
    target.toolbarSubTitle = finder.castView(view, R.id.sub_title, "field 'toolbarSubTitle'");
    view = finder.findRequiredView(source, R.id.title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.title2, "field 'toolbarTitle2'");
    target.toolbarTitle2 = finder.castView(view, R.id.title2, "field 'toolbarTitle2'");
    view = finder.findRequiredView(source, R.id.sub_title2, "field 'toolbarSubTitle2'");
    target.toolbarSubTitle2 = finder.castView(view, R.id.sub_title2, "field 'toolbarSubTitle2'");
    view = finder.findRequiredView(source, R.id.toolbar2, "field 'toolbar2'");
    target.toolbar2 = finder.castView(view, R.id.toolbar2, "field 'toolbar2'");
    view = finder.findRequiredView(source, R.id.toolbar_area, "field 'toolbarContainer'");
    target.toolbarContainer = finder.castView(view, R.id.toolbar_area, "field 'toolbarContainer'");
    view = finder.findRequiredView(source, R.id.my_progress_container, "field 'mProgressContainer'");
    // mProgressContainer, verticalBar and toolbar are declared as plain View, so the found view is
    // assigned without a cast.
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, R.id.vertical_bar, "field 'verticalBar'");
    target.verticalBar = view;
    view = finder.findRequiredView(source, android.R.id.empty, "field 'myEmptyView'");
    target.myEmptyView = finder.castView(view, android.R.id.empty, "field 'myEmptyView'");
    view = finder.findRequiredView(source, R.id.toolbar_btn, "field 'btnBack' and method 'onBackBtnClick'");
    target.btnBack = finder.castView(view, R.id.toolbar_btn, "field 'btnBack'");
    // The debouncing listener drops clicks that follow closely on one already dispatched. A double
    // tap therefore calls onBackBtnClick, and so finish, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBackBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = view;
  }

  /**
   * Only the fields are cleared here. The click listener set in inject stays on the back button
   * view.
   */
  @Override public void reset(T target) {
    target.toolbarSubTitle = null;
    target.toolbarTitle = null;
    target.toolbarTitle2 = null;
    target.toolbarSubTitle2 = null;
    target.toolbar2 = null;
    target.toolbarContainer = null;
    target.mProgressContainer = null;
    target.verticalBar = null;
    target.myEmptyView = null;
    target.btnBack = null;
    target.toolbar = null;
  }
}
