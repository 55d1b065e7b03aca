/*
 * Connects an ExpandFilterFragment to its inflated layout. The constructor looks up each required
 * view in source by id and stores it in the matching target field. Six sort and confirm text views
 * also get a DebouncingOnClickListener that forwards to target.onViewClicked, so the fragment
 * tells them apart by the view it receives. Those six views are also kept here so unbind can
 * detach their listeners. unbind nulls the target's fields and this object's references, and a
 * second call throws because target is then null.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class ExpandFilterFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private ExpandFilterFragment target;

    /**
     * These six references exist only so unbind can remove their click listeners; the target gets
     * the same views cast to TextView.
     */
    private View sortDefaultView;
    private View sortPopularView;
    private View sortFreeView;
    private View sortView;
    private View sortWordAllView;
    private View okView;

    /**
     * Must run on the UI thread. Each lookup fails with an error naming the field if source lacks
     * the id or the view has the wrong type, so the layout must contain every id used here.
     */
    @UiThread
    public ExpandFilterFragment_ViewBinding(ExpandFilterFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mExpandTagViewFirst = Utils.findRequiredViewAsType(source, R.id.expand_tag_view_first, "field 'mExpandTagViewFirst'", ExpandTagView.class);
        target.mExpandTagViewSecond = Utils.findRequiredViewAsType(source, R.id.expand_tag_view_second, "field 'mExpandTagViewSecond'", ExpandTagView.class);
        target.mCollapseLayout = Utils.findRequiredViewAsType(source, R.id.collapse_layout, "field 'mCollapseLayout'", CollapseLayout.class);
        target.mCollapseLayoutFilter = Utils.findRequiredViewAsType(source, R.id.collapse_layout_filter, "field 'mCollapseLayoutFilter'", CollapseLayout.class);
        target.mExpandTagViewThird = Utils.findRequiredViewAsType(source, R.id.expand_tag_view_third, "field 'mExpandTagViewThird'", ExpandTagView.class);
        target.mExpandTagViewFourth = Utils.findRequiredViewAsType(source, R.id.expand_tag_view_fourth, "field 'mExpandTagViewFourth'", ExpandTagView.class);
        // The raw View is found first and only then cast for the field, so the listener is set on
        // the uncast reference; the description names both the field and the click method so a
        // missing view reports both uses.
        sortDefaultView = Utils.findRequiredView(source, R.id.tv_sort_default, "field 'mTvSortDefault' and method 'onViewClicked'");
        target.mTvSortDefault = Utils.castView(sortDefaultView, R.id.tv_sort_default, "field 'mTvSortDefault'", TextView.class);
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so one tap
        // reaches onViewClicked once.
        sortDefaultView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        sortPopularView = Utils.findRequiredView(source, R.id.tv_sort_popular, "field 'mTvSortPopular' and method 'onViewClicked'");
        target.mTvSortPopular = Utils.castView(sortPopularView, R.id.tv_sort_popular, "field 'mTvSortPopular'", TextView.class);
        sortPopularView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        sortFreeView = Utils.findRequiredView(source, R.id.tv_sort_free, "field 'mTvSortFree' and method 'onViewClicked'");
        target.mTvSortFree = Utils.castView(sortFreeView, R.id.tv_sort_free, "field 'mTvSortFree'", TextView.class);
        sortFreeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // The divider and mask are plain Views, so no cast to a subtype is needed.
        target.mDividerFree = Utils.findRequiredView(source, R.id.divider_free, "field 'mDividerFree'");
        target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
        sortView = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onViewClicked'");
        target.mTvSort = Utils.castView(sortView, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        sortView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        sortWordAllView = Utils.findRequiredView(source, R.id.tv_sort_word_all, "field 'mTvSortWordAll' and method 'onViewClicked'");
        target.mTvSortWordAll = Utils.castView(sortWordAllView, R.id.tv_sort_word_all, "field 'mTvSortWordAll'", TextView.class);
        sortWordAllView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        okView = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onViewClicked'");
        target.mTvOk = Utils.castView(okView, R.id.tv_ok, "field 'mTvOk'", TextView.class);
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        target.mMaskView = Utils.findRequiredView(source, R.id.view_mask, "field 'mMaskView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the fragment's fields can still be cleared after this.target is
        // nulled; the null check makes a repeated unbind fail instead of touching released views.
        ExpandFilterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mExpandTagViewFirst = null;
        target.mExpandTagViewSecond = null;
        target.mCollapseLayout = null;
        target.mCollapseLayoutFilter = null;
        target.mExpandTagViewThird = null;
        target.mExpandTagViewFourth = null;
        target.mTvSortDefault = null;
        target.mTvSortPopular = null;
        target.mTvSortFree = null;
        target.mDividerFree = null;
        target.mIvFilter = null;
        target.mTvSort = null;
        target.mTvSortWordAll = null;
        target.mTvOk = null;
        target.mMaskView = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // callbacks that lead back to the fragment.
        sortDefaultView.setOnClickListener(null);
        sortDefaultView = null;
        sortPopularView.setOnClickListener(null);
        sortPopularView = null;
        sortFreeView.setOnClickListener(null);
        sortFreeView = null;
        sortView.setOnClickListener(null);
        sortView = null;
        sortWordAllView.setOnClickListener(null);
        sortWordAllView = null;
        okView.setOnClickListener(null);
        okView = null;
    }
}
