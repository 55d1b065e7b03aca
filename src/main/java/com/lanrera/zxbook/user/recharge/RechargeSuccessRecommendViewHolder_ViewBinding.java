/*
 * Fills RechargeSuccessRecommendViewHolder's cover, name and corner-mark fields from its item
 * view, and clears them again. Each lookup throws at once if the id is missing from the row layout
 * or the view has another type.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder_ViewBinding implements Unbinder {
  private RechargeSuccessRecommendViewHolder target;

  @UiThread
  public RechargeSuccessRecommendViewHolder_ViewBinding(RechargeSuccessRecommendViewHolder target,
      View source) {
    this.target = target;

    target.mBookView = Utils.findRequiredViewAsType(source, R.id.book_view, "field 'mBookView'", StrokeImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mMarkView = Utils.findRequiredViewAsType(source, R.id.view_corner_mark, "field 'mMarkView'", CornerMarkView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSuccessRecommendViewHolder target = this.target;
    // unbind works only once: target is set to null first, so a repeat call fails here instead of
    // nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookView = null;
    target.mName = null;
    target.mMarkView = null;
  }
}
