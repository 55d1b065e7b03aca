/*
 * Binds the cover, name, author, description and rank views of BookStoreRankListViewHolder by id,
 * and nulls them again in unbind.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreRankListViewHolder_ViewBinding implements Unbinder {
    private BookStoreRankListViewHolder target;

    @UiThread
    public BookStoreRankListViewHolder_ViewBinding(BookStoreRankListViewHolder target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is absent from the row layout or the view has
        // the wrong type.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", StrokeImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvRank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tvRank'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookStoreRankListViewHolder target = this.target;
        // Throws when unbind runs a second time, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the holder keeps no view references after unbinding.
        target.cover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.tvRank = null;
    }
}
