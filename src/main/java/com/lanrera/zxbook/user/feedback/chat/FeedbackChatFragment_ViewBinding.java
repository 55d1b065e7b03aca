/*
 * Connects FeedbackChatFragment's five view fields to views found by id in the fragment layout,
 * and sets them back to null on unbind so the fragment holds no views after that.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class FeedbackChatFragment_ViewBinding implements Unbinder {
  private FeedbackChatFragment target;

  @UiThread
  public FeedbackChatFragment_ViewBinding(FeedbackChatFragment target, View source) {
    this.target = target;

    // Each typed lookup throws an exception naming the field when the id is missing or the view
    // has another type.
    target.mChatContentList = Utils.findRequiredViewAsType(source, R.id.chat_content_list, "field 'mChatContentList'", RecyclerView.class);
    target.mChatInput = Utils.findRequiredViewAsType(source, R.id.chat_input, "field 'mChatInput'", EditText.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.chat_send, "field 'mBtnSend'", TextView.class);
    target.mFeedbackTip = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'mFeedbackTip'", TextView.class);
    // The container is looked up without a type cast, because the field is declared as a plain
    // View.
    target.mChatContainer = Utils.findRequiredView(source, R.id.chat_container, "field 'mChatContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackChatFragment target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatContentList = null;
    target.mChatInput = null;
    target.mBtnSend = null;
    target.mFeedbackTip = null;
    target.mChatContainer = null;
  }
}
