/*
 * Links NotificationViewHolder's tvTitle and btnSwitch fields to views found by id in the given
 * source view, and clears them again on unbind.
 */
package com.lanrera.zxbook.user.setting.record;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;


public class NotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationViewHolder target;

    @UiThread
    public NotificationViewHolder_ViewBinding(NotificationViewHolder target, View source) {
        this.target = target;

        // Throws when the view with that id is missing or is not of the requested type; the quoted
        // text names the field in that error.
        target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btnSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationViewHolder target = this.target;
        // A second unbind fails because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.btnSwitch = null;
    }
}
