/*
 * Binds ivClose from the activity's view and clears it on unbind.
 */
package com.lanrera.zxbook.common.charge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class FirstChargeTipBindAccountActivity_ViewBinding implements Unbinder {
    private FirstChargeTipBindAccountActivity activity;

    @UiThread
    public FirstChargeTipBindAccountActivity_ViewBinding(FirstChargeTipBindAccountActivity target,View view) {
        activity = target;
        
        // Fails at construction if the layout has no view with iv_close or it is not an ImageView.
        target.ivClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FirstChargeTipBindAccountActivity target = activity;
        // A null activity marks the bindings as cleared, so unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.ivClose = null;
    }
}
