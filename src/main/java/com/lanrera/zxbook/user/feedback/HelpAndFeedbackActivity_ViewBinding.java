/*
 * Binds HelpAndFeedbackActivity's title view and feedback button. The constructor looks up both in
 * the source view and routes button clicks through a debouncing listener to onViewClicked; unbind
 * reverses this.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.CommonTitleView;

public class HelpAndFeedbackActivity_ViewBinding implements Unbinder {
    private HelpAndFeedbackActivity target;

    private View feedbackClickView;

    @UiThread
    public HelpAndFeedbackActivity_ViewBinding(HelpAndFeedbackActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is absent from the layout, so a missing view fails at
        // bind time rather than later.
        target.mCtvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_help_and_feedback, "field 'mCtvTitle'", CommonTitleView.class);
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onViewClicked'");
        feedbackClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpAndFeedbackActivity target = this.target;
        // unbind may run only once; a second call throws because target was set to null by the
        // first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCtvTitle = null;

        // Clearing the listener removes the view's link back to the activity.
        feedbackClickView.setOnClickListener(null);
        feedbackClickView = null;
    }
}
