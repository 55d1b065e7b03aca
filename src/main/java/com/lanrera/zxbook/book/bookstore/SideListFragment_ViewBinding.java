/*
 * Binds SideListFragment's three view fields to views in its inflated layout, and clears them
 * again on unbind.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class SideListFragment_ViewBinding implements Unbinder {
    private SideListFragment target;

    @UiThread
    public SideListFragment_ViewBinding(SideListFragment target, View source) {
        this.target = target;

        // Each lookup is required: a missing view, or one of another type, fails here with the
        // field name in the message.
        target.mListViewSide = Utils.findRequiredViewAsType(source, R.id.list_view_side, "field 'mListViewSide'", RecyclerView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SideListFragment target = this.target;
        // target doubles as the bound flag. It is nulled on the first unbind, so a second call
        // throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mListViewSide = null;
        target.mStateLayout = null;
        target.mRefreshLayout = null;
    }
}
