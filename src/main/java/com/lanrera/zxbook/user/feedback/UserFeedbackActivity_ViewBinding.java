/*
 * Binds UserFeedbackActivity's seven view fields from the source view and routes submit clicks,
 * through a debouncing listener, to onViewClicked with the clicked view. unbind clears every field
 * and the listener.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
    private UserFeedbackActivity target;

    private View commitClickView;

    @UiThread
    public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view is not of the stated class,
        // naming the field in its message.
        target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        // The submit view is both a field and a click source. It is looked up once, cast to
        // TextView for the field and kept in commitClickView for unbind.
        view = Utils.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
        target.tvCommit = Utils.castView(view, R.id.tv_commit, "field 'tvCommit'", TextView.class);
        commitClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.listviewImage = Utils.findRequiredViewAsType(source, R.id.listview_image, "field 'listviewImage'", RecyclerView.class);
        target.etContact = Utils.findRequiredViewAsType(source, R.id.et_contact, "field 'etContact'", EditText.class);
        target.tvFeedbackHint = Utils.findRequiredViewAsType(source, R.id.feedback_hint, "field 'tvFeedbackHint'", TextView.class);
        target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_feedback, "field 'mCtvTitle'", CommonTitleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFeedbackActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etContent = null;
        target.tvCount = null;
        target.tvCommit = null;
        target.listviewImage = null;
        target.etContact = null;
        target.tvFeedbackHint = null;
        target.mCtvTitle = null;

        // Clearing the listener removes the view's link back to the activity.
        commitClickView.setOnClickListener(null);
        commitClickView = null;
    }
}
