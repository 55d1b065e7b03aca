/*
 * Binds containerTitleAndDesc from the row view on top of the parent holder's bindings, and clears
 * it on unbind before the parent clears its own.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.R;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.lanrera.zxbook.common.account.BindAccountActivity$BindAccountItemHolder_ViewBinding;

public class ChargeTipBindItemHolder_ViewBinding extends BindAccountActivity$BindAccountItemHolder_ViewBinding {
    private ChargeTipBindItemHolder holder;

    @UiThread
    public ChargeTipBindItemHolder_ViewBinding(ChargeTipBindItemHolder target, View view) {
        super(target, view);
        holder = target;
        
        // Fails at construction if the layout has no view with this id or the view is not a
        // ViewGroup.
        target.containerTitleAndDesc = Utils.findRequiredViewAsType(view, R.id.container_title_and_desc, "field 'containerTitleAndDesc'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ChargeTipBindItemHolder target = holder;
        // A null holder marks the bindings as cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        holder = null;

        target.containerTitleAndDesc = null;

        super.unbind();
    }
}
