/*
 * Screen that hosts UserFragment in R.id.container, with no title bar and swipe-back disabled, and
 * plays zx_activity_close_from_right when it closes.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class UserInfoActivity extends SwipeBackActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_info;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        getSwipeBackLayout().setEdgeTrackingEnabled(2);
        // The saved state is passed to BaseFragment.newInstance; commitAllowingStateLoss lets the
        // add go through even after the activity's state has been saved.
        BaseFragment fragment = BaseFragment.newInstance(savedInstanceState, UserFragment.class);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that this exit animation replaces the default; the
        // 0 means no enter animation for the screen beneath.
        overridePendingTransition(0, R.anim.zx_activity_close_from_right);
    }

    @Override
    public void initData() {

    }
}
