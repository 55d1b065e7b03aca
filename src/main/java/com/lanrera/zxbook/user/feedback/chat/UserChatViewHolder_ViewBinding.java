/*
 * Wires the user chat row's avatar, text and image list views into UserChatViewHolder's fields,
 * and clears them again on unbind. The constructor must run before the holder reads those fields,
 * and unbind may be called only once.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class UserChatViewHolder_ViewBinding implements Unbinder {
    private UserChatViewHolder target;

    @UiThread
    public UserChatViewHolder_ViewBinding(UserChatViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has another type, so a
        // layout change fails here rather than at first use.
        target.ivFeedbackUserHead = Utils.findRequiredViewAsType(source, R.id.iv_feedback_user_head, "field 'ivFeedbackUserHead'", ImageView.class);
        target.tvFeedbackContent = Utils.findRequiredViewAsType(source, R.id.tv_feedback_content, "field 'tvFeedbackContent'", TextView.class);
        target.feedbackImgList = Utils.findRequiredViewAsType(source, R.id.feedback_img_list, "field 'feedbackImgList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserChatViewHolder target = this.target;
        // Reading and nulling target before clearing the fields makes a second unbind fail fast
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivFeedbackUserHead = null;
        target.tvFeedbackContent = null;
        target.feedbackImgList = null;
    }
}
