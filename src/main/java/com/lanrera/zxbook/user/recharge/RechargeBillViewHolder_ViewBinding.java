/*
 * Wires the three text views of a bill row by id into the fields of RechargeBillViewHolder and
 * clears them again on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RechargeBillViewHolder_ViewBinding implements Unbinder {
    private RechargeBillViewHolder target;

    @UiThread
    public RechargeBillViewHolder_ViewBinding(RechargeBillViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws if the row layout lacks the id or the view is not a
        // TextView.
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeBillViewHolder target = this.target;
        // A null target means unbind already ran, so a second call throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTitle = null;
        target.mTvTime = null;
        target.mTvAmount = null;
    }
}
