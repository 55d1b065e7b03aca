/*
 * Binds the seven child views of an AccountViewHolder by resource id when it is built, and clears
 * those references on unbind so a discarded holder no longer keeps its row's views reachable.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class AccountViewHolder_ViewBinding implements Unbinder {
    private AccountViewHolder target;

    @UiThread
    public AccountViewHolder_ViewBinding(AccountViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view is not of the requested
        // class; the quoted text names the field in that error.
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
        // divider and redPoint are kept as plain View, so no class check is made for them.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.redPoint = Utils.findRequiredView(source, R.id.red_point, "field 'redPoint'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivIcon = null;
        target.tvTitle = null;
        target.tvHint = null;
        target.tvLabel = null;
        target.tvTip = null;
        target.divider = null;
        target.redPoint = null;
    }
}
