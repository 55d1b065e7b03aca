/*
 * Connects UserCoinItemDetailViewHolder's three TextView fields to views in its row layout and
 * clears them again on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserCoinItemDetailViewHolder_ViewBinding implements Unbinder {
    private UserCoinItemDetailViewHolder target;


    @UiThread
    public UserCoinItemDetailViewHolder_ViewBinding(UserCoinItemDetailViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the row or the view is not a TextView; the
        // quoted text names the field in that error.
        target.tvCoinAmount = Utils.findRequiredViewAsType(source, R.id.tv_coin_amount, "field 'tvCoinAmount'", TextView.class);
        target.tvCoinSource = Utils.findRequiredViewAsType(source, R.id.tv_coin_source, "field 'tvCoinSource'", TextView.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserCoinItemDetailViewHolder target = this.target;
        // Unbinding twice throws. The first call nulls the target and all three holder fields, so
        // neither side keeps the views through this object.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvCoinAmount = null;
        target.tvCoinSource = null;
        target.tvTip = null;
    }
}
