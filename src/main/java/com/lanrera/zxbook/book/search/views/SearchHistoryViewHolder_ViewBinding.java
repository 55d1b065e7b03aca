/*
 * ButterKnife binding for SearchHistoryViewHolder: the constructor finds the LabelLayout by id in
 * source and stores it on the holder, and unbind clears it.
 */
package com.lanrera.zxbook.book.search.views;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.LabelLayout;

public class SearchHistoryViewHolder_ViewBinding implements Unbinder {
    private SearchHistoryViewHolder target;

    @UiThread
    public SearchHistoryViewHolder_ViewBinding(SearchHistoryViewHolder target, View source) {
        this.target = target;

        target.labelLayout = Utils.findRequiredViewAsType(source, R.id.label_layout, "field 'labelLayout'", LabelLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchHistoryViewHolder target = this.target;
        // The first unbind nulls target, so any later call lands here and throws instead of
        // touching the holder.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.labelLayout = null;
    }
}
