/*
 * ButterKnife binding for HotWordViewHolder, created through ButterKnife.bind in the holder: the
 * constructor finds the three TextViews by id in source and assigns them to the holder, and unbind
 * drops them again.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class HotWordViewHolder_ViewBinding implements Unbinder {
    private HotWordViewHolder target;

    @UiThread
    public HotWordViewHolder_ViewBinding(HotWordViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field string, when the id is missing from the
        // layout or has another view type.
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        target.tvRankNum = Utils.findRequiredViewAsType(source, R.id.tv_rank_number, "field 'tvRankNum'", TextView.class);
        target.tvReadCount = Utils.findRequiredViewAsType(source, R.id.tv_read_count, "field 'tvReadCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind finds target already null and throws.
        HotWordViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvWord = null;
        target.tvRankNum = null;
        target.tvReadCount = null;
    }
}
