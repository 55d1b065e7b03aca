/*
 * Assigns RankTitleViewHolder's title text view and selection marker from its layout by id, and
 * clears both references in unbind, which may run only once.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class RankTitleViewHolder_ViewBinding implements Unbinder {

    private RankTitleViewHolder target;

    @UiThread
    public RankTitleViewHolder_ViewBinding(RankTitleViewHolder target, View source) {
        this.target = target;

        target.rankTitle = Utils.findRequiredViewAsType(source, R.id.rank_title, "field 'rankTitle'", TextView.class);
        // The marker is kept as a plain View, so no type check is made for it.
        target.rankSelected = Utils.findRequiredView(source, R.id.rank_selected, "field 'rankSelected'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RankTitleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rankTitle = null;
        target.rankSelected = null;
    }
}
