/*
 * Connects the view holder's seven view fields to their views and later disconnects them. The
 * constructor looks up each id under source and assigns the view with its checked type. Unbind
 * nulls every field and the stored target.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.StrokeImageView;

public class ColumnBookListItemViewHolder_ViewBinding implements Unbinder {
    private ColumnBookListItemViewHolder target;

    @UiThread
    public ColumnBookListItemViewHolder_ViewBinding(ColumnBookListItemViewHolder target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type; the quoted field name
        // identifies the field in the error when it does not.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", StrokeImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvMark = Utils.findRequiredViewAsType(source, R.id.tv_mark, "field 'tvMark'", TextView.class);
        target.tvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
        target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        ColumnBookListItemViewHolder target = this.target;
        // Because target is nulled below, a second unbind call finds it cleared and throws instead
        // of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.tvMark = null;
        target.tvTag = null;
        target.tvCategory = null;

    }
}
