/*
 * Connects RechargeActivity to its inflated layout. The constructor looks up the price label and
 * the list by id into the activity's fields, and sends clicks on the empty area, the close icon
 * and the pay button to onViewClicked. unbind undoes this once, and a second call throws.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class RechargeActivity_ViewBinding implements Unbinder {
    private RechargeActivity target;

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target, View source) {
        this.target = target;

        // Required lookups throw if the layout lacks the id or the view has the wrong type; the
        // quoted text names the field or method in that error.
        target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
        target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClicked'");
        mEmptyViewView = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // which adds to the activity's own throttling of pay.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
        mImgCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pay, "method 'onViewClicked'");
        mTvPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeActivity target = this.target;
        // target doubles as the bound flag: null means unbind already ran.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvPrice = null;
        target.mListview = null;

        // Listeners are removed from the kept views so that they stop holding the activity.
        mEmptyViewView.setOnClickListener(null);
        mEmptyViewView = null;
        mImgCloseView.setOnClickListener(null);
        mImgCloseView = null;
        mTvPayView.setOnClickListener(null);
        mTvPayView = null;
    }

    /**
     * Views kept only so that unbind can detach their click listeners.
     */
    private View mEmptyViewView;
    private View mImgCloseView;
    private View mTvPayView;
}
