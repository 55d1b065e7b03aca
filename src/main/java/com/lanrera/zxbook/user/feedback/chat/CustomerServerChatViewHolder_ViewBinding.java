/*
 * Connects CustomerServerChatViewHolder's three view fields to views looked up by id in the item
 * view, and clears them again on unbind.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class CustomerServerChatViewHolder_ViewBinding implements Unbinder {
  private CustomerServerChatViewHolder target;

  @UiThread
  public CustomerServerChatViewHolder_ViewBinding(CustomerServerChatViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // the view has a different type.
    target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
    target.btnUpload = Utils.findRequiredViewAsType(source, R.id.btn_upload, "field 'btnUpload'", TextView.class);
    target.imgList = Utils.findRequiredViewAsType(source, R.id.img_list, "field 'imgList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerServerChatViewHolder target = this.target;
    // A second unbind throws here, because target was already set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so that a repeated call is caught by the check
    // above.
    this.target = null;

    target.tvFeedbackContent = null;
    target.btnUpload = null;
    target.imgList = null;
  }
}
