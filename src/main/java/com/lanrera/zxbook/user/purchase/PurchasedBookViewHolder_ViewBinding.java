/*
 * Looks up the six views of a purchased-book row by id, stores them in PurchasedBookViewHolder's
 * fields and clears them on unbind; ButterKnife.bind in the holder's constructor runs this class.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.book.widget.BookView;

public class PurchasedBookViewHolder_ViewBinding implements Unbinder {
    private PurchasedBookViewHolder target;

    @UiThread
    public PurchasedBookViewHolder_ViewBinding(PurchasedBookViewHolder target, View source) {
        this.target = target;

        // A missing id or a view of another type throws at construction, so a renamed view in the
        // layout fails as soon as the holder is built.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPurchased = Utils.findRequiredViewAsType(source, R.id.tv_purchased, "field 'tvPurchased'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvBookDetail = Utils.findRequiredViewAsType(source, R.id.tv_book_detail, "field 'tvBookDetail'", TextView.class);
        target.tvPurchaseDetail = Utils.findRequiredViewAsType(source, R.id.tv_purchase_detail, "field 'tvPurchaseDetail'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchasedBookViewHolder target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of running again;
        // subclasses overriding unbind must call this one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvPurchased = null;
        target.tvAuthor = null;
        target.tvBookDetail = null;
        target.tvPurchaseDetail = null;
    }
}
