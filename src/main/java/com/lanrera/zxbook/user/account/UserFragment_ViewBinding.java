/*
 * Binds the user page's avatar, name, coin, limit, discount and coupon texts and its list by id.
 * Clicks on five areas (user header, close, recharge, coins and coupons) all go to the same
 * UserFragment.onViewClicked. Each clickable view is kept in its own field so unbind can detach
 * its listener. unbind also clears the seven view fields and must be called once, after
 * construction.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class UserFragment_ViewBinding implements Unbinder {
    private UserFragment target;

    private View userView;
    private View closeView;
    private View rechargeView;
    private View coinsView;
    private View couponsView;

    @UiThread
    public UserFragment_ViewBinding(UserFragment target, View source) {
        this.target = target;

        // Every lookup throws when its id is absent or the view is of another class, naming the
        // field from the quoted text; a layout that drops one of these ids fails here, at bind
        // time.
        target.mImgUser = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'mImgUser'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'mTvCoins'", TextView.class);
        target.mTvLimit = Utils.findRequiredViewAsType(source, R.id.tv_limit_coins, "field 'mTvLimit'", TextView.class);
        target.mTvRechargeDiscount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_discount, "field 'mTvRechargeDiscount'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvCouponCount = Utils.findRequiredViewAsType(source, R.id.tv_coupon_count, "field 'mTvCouponCount'", TextView.class);
        // view is reused for each clickable id in turn; each per-id field captures it before the
        // next lookup overwrites it.
        View view;
        view = Utils.findRequiredView(source, R.id.ll_user, "method 'onViewClicked'");
        userView = view;
        // Each listener is debouncing, so rapid repeated taps reach onViewClicked once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // img_close is not stored as a fragment field; only its click is bound.
        view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
        closeView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_recharge, "method 'onViewClicked'");
        rechargeView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coins, "method 'onViewClicked'");
        coinsView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_coupons, "method 'onViewClicked'");
        couponsView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        // Throws on a second call because the first call nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fragment's view fields stops it from holding the view tree after its views
        // are gone.
        target.mImgUser = null;
        target.mTvName = null;
        target.mTvCoins = null;
        target.mTvLimit = null;
        target.mTvRechargeDiscount = null;
        target.mRecyclerView = null;
        target.mTvCouponCount = null;

        // Removing each listener matters because the anonymous listeners hold the fragment; a
        // listener left in place would keep the fragment reachable through its view.
        userView.setOnClickListener(null);
        userView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        rechargeView.setOnClickListener(null);
        rechargeView = null;
        coinsView.setOnClickListener(null);
        coinsView = null;
        couponsView.setOnClickListener(null);
        couponsView = null;
    }
}
