/*
 * Binds the name text view of BookStoreSideBarViewHolder by id, and clears it once in unbind.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class BookStoreSideBarViewHolder_ViewBinding implements Unbinder {
    private BookStoreSideBarViewHolder target;

    @UiThread
    public BookStoreSideBarViewHolder_ViewBinding(BookStoreSideBarViewHolder target, View source) {
        this.target = target;

        // Fails at bind time if the layout has no tv_name TextView.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookStoreSideBarViewHolder target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
    }
}
