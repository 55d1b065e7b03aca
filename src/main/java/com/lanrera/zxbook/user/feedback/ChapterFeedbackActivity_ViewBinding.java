/*
 * Binds ChapterFeedbackActivity's four view fields by id from a source view and clears them again
 * on unbind. Each lookup throws an exception naming the field when the id is missing. The three
 * typed lookups also throw when the view has another type.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ChapterFeedbackActivity_ViewBinding implements Unbinder {
  private ChapterFeedbackActivity target;

  @UiThread
  public ChapterFeedbackActivity_ViewBinding(ChapterFeedbackActivity target, View source) {
    this.target = target;

    target.chapterFeedbackOptions = Utils.findRequiredViewAsType(source, R.id.chapter_feedback_options, "field 'chapterFeedbackOptions'", RecyclerView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_feedback_input, "field 'etInput'", EditText.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    target.viewPopContent = Utils.findRequiredView(source, R.id.pop_content, "field 'viewPopContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterFeedbackActivity target = this.target;
    // unbind works once: the target reference is dropped first so a second call throws, then every
    // bound field is nulled so the activity no longer holds those views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chapterFeedbackOptions = null;
    target.etInput = null;
    target.btnConfirm = null;
    target.viewPopContent = null;
  }
}
