/*
 * Attaches debounced click listeners to the continue and bind views of a SwitchAccountTipDialog,
 * with both calling its onViewClicked, and detaches them in unbind. No fields of the dialog are
 * set; the two views are held here only so unbind can reach them.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class SwitchAccountTipDialog_ViewBinding implements Unbinder {
    private SwitchAccountTipDialog target;

    private View continueView;
    private View bindView;

    @UiThread
    public SwitchAccountTipDialog_ViewBinding(SwitchAccountTipDialog target, View source) {
        this.target = target;

        View view;
        // Throws if tv_continue is not in source; the quoted text names the method in that error.
        view = Utils.findRequiredView(source, R.id.tv_continue, "method 'onViewClicked'");
        continueView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_bind, "method 'onViewClicked'");
        bindView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Nulling target first makes a second call throw instead of touching views that are
        // already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        continueView.setOnClickListener(null);
        continueView = null;
        bindView.setOnClickListener(null);
        bindView = null;
    }
}
