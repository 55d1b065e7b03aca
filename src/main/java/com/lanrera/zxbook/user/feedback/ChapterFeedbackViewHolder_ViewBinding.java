/*
 * Binds the option row holder's checkbox and label by id. Each lookup throws with the field name
 * when the view is missing or has another type.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ChapterFeedbackViewHolder_ViewBinding implements Unbinder {
  private ChapterFeedbackViewHolder target;

  @UiThread
  public ChapterFeedbackViewHolder_ViewBinding(ChapterFeedbackViewHolder target, View source) {
    this.target = target;

    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterFeedbackViewHolder target = this.target;
    // A second unbind throws because the target is dropped first; then both view fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.text = null;
  }
}
