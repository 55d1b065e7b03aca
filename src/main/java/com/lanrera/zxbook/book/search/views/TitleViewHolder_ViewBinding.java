/*
 * ButterKnife binding for TitleViewHolder: the constructor finds the title TextView and the delete
 * ImageView in source and stores them on the holder; unbind nulls both.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class TitleViewHolder_ViewBinding implements Unbinder {
    private TitleViewHolder target;

    @UiThread
    public TitleViewHolder_ViewBinding(TitleViewHolder target, View source) {
        this.target = target;

        // The layout id tv_title feeds the field tvHot, and each lookup throws if its id is
        // missing or has another view type.
        target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvHot'", TextView.class);
        target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitleViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvHot = null;
        target.ivDelete = null;
    }
}
