/*
 * Connects SelectItemViewHolder's text and selection-mark fields to the views with matching ids in
 * the row, following ButterKnife's Unbinder contract.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class SelectItemViewHolder_ViewBinding implements Unbinder {
    private SelectItemViewHolder target;

    @UiThread
    public SelectItemViewHolder_ViewBinding(SelectItemViewHolder target, View source) {
        this.target = target;

        target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
        target.ivSelected = Utils.findRequiredViewAsType(source, R.id.iv_selected, "field 'ivSelected'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectItemViewHolder target = this.target;
        // Clearing the target first makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvText = null;
        target.ivSelected = null;
    }
}
