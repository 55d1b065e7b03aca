/*
 * Butter Knife binding for MainActivity: the constructor fills the four annotated view fields from
 * the source view and routes clicks on both guide close buttons to onViewClicked. The close button
 * views are kept so unbind can detach their listeners.
 */
package com.lanrera.zxbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View bottomGuideCloseView;

  private View topGuideCloseView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, naming the field in the message.
    target.mBottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottomView'");
    target.mTvFeedbackTip = Utils.findRequiredViewAsType(source, R.id.tv_feedback_tip, "field 'mTvFeedbackTip'", Chronometer.class);
    target.mBookshelfTopGuide = Utils.findRequiredView(source, R.id.ll_top_guide, "field 'mBookshelfTopGuide'");
    target.mBookshelfBottomGuide = Utils.findRequiredView(source, R.id.ll_bottom_guide, "field 'mBookshelfBottomGuide'");
    view = Utils.findRequiredView(source, R.id.iv_bottom_guide_close, "method 'onViewClicked'");
    bottomGuideCloseView = view;
    // Butter Knife's debouncing listener drops a click arriving right after another, until the
    // first one's reset has run.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_top_guide_close, "method 'onViewClicked'");
    topGuideCloseView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws; target is cleared first so any later call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomView = null;
    target.mTvFeedbackTip = null;
    target.mBookshelfTopGuide = null;
    target.mBookshelfBottomGuide = null;

    // Removing the listeners stops the views from holding the activity through them.
    bottomGuideCloseView.setOnClickListener(null);
    bottomGuideCloseView = null;
    topGuideCloseView.setOnClickListener(null);
    topGuideCloseView = null;
  }
}
