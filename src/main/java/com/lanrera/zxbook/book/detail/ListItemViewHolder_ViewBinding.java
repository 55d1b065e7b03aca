/*
 * Binds a ListItemViewHolder's cover and tvName fields to the R.id.cover BookView and the
 * R.id.tv_name TextView inside the given item view, and clears them again on unbind.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.book.widget.BookView;

public class ListItemViewHolder_ViewBinding implements Unbinder {
    private ListItemViewHolder target;

    @UiThread
    public ListItemViewHolder_ViewBinding(ListItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is missing or has the wrong type. The quoted
        // field name appears in that error.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ListItemViewHolder target = this.target;
        // unbind works only once, because a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.tvName = null;
    }
}
