/*
 * Connects a SwitchItemViewHolder to its views. The constructor looks up the switch and the title
 * by id inside the given view and stores them in the holder. Later, unbind nulls both fields and
 * drops the holder, after which this binding cannot be used again.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


/**
 * Fills checkbox and tvTitle in SwitchItemViewHolder, and clears them on unbind.
 */
public class SwitchItemViewHolder_ViewBinding implements Unbinder {
    private SwitchItemViewHolder target;

    @UiThread
    public SwitchItemViewHolder_ViewBinding(SwitchItemViewHolder target, View source) {
        this.target = target;

        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", Switch.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SwitchItemViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkbox = null;
        target.tvTitle = null;
    }
}
