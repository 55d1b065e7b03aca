/*
 * Connects HomePageFragment to its layout. It fills the fields for the mask, both search icons,
 * the top bar and the status bar mask, and routes clicks on the mask and the two icons to
 * onViewClicked through debouncing listeners. The three clickable views are also kept in this
 * binder's own fields so unbind can detach their listeners after nulling the fragment's fields. A
 * second unbind call throws.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class HomePageFragment_ViewBinding implements Unbinder {
  private HomePageFragment target;

  private View searchMaskView;

  private View searchWhiteView;

  private View searchView;

  @UiThread
  public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
    this.target = target;

    View view;
    // The mask is bound as a plain View, so no cast is needed, unlike the two ImageView icons
    // below.
    view = Utils.findRequiredView(source, R.id.view_search_mask, "field 'mViewSearMask' and method 'onViewClicked'");
    target.mViewSearMask = view;
    searchMaskView = view;
    // DebouncingOnClickListener collapses taps that arrive in quick succession into a single
    // onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search_white, "field 'mIvSearchWhite' and method 'onViewClicked'");
    target.mIvSearchWhite = Utils.castView(view, R.id.iv_search_white, "field 'mIvSearchWhite'", ImageView.class);
    searchWhiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'mIvSearch' and method 'onViewClicked'");
    target.mIvSearch = Utils.castView(view, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
    target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewSearMask = null;
    target.mIvSearchWhite = null;
    target.mIvSearch = null;
    target.mRlTop = null;
    target.mStatusBarMask = null;

    // Listeners are removed through the binder's own references because the fragment's fields were
    // already nulled above.
    searchMaskView.setOnClickListener(null);
    searchMaskView = null;
    searchWhiteView.setOnClickListener(null);
    searchWhiteView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
