/*
 * Binds the reply row holder's two text views and unread dot by id. Each lookup throws with the
 * field name when a view is missing, and the typed lookups also throw on a wrong type.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FeedbackListViewHolder_ViewBinding implements Unbinder {
  private FeedbackListViewHolder target;

  @UiThread
  public FeedbackListViewHolder_ViewBinding(FeedbackListViewHolder target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackListViewHolder target = this.target;
    // Dropping the target first makes a repeated unbind throw; then all three view fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.tvTime = null;
    target.redPoint = null;
  }
}
