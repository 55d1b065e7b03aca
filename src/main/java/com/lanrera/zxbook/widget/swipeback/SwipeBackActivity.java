package com.lanrera.zxbook.widget.swipeback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrera.zxbook.R;

import com.lanrera.zxbook.base.arch.BaseActivity;

/**
 * A BaseActivity that the user can close by swiping its content from the left edge, unless
 * isSwipeBackEnabled() says no. isTitleBarVisible() false hides the title_view; onRelease() runs
 * when the activity is destroyed.
 */
public abstract class SwipeBackActivity extends BaseActivity {
    private SwipeBackLayout swipeBackLayout;
    private boolean dialogStyle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        swipeBackLayout = new SwipeBackLayout(this);
        super.onCreate(savedInstanceState);
        swipeBackLayout.attachToActivity();
        swipeBackLayout.setEnabled(isSwipeBackEnabled());
        View titleBar = findViewById(R.id.title_view);
        if (titleBar != null && !isTitleBarVisible()) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public boolean isSwipeBackEnabled() {
        return !dialogStyle;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    public void setDialogStyle(boolean dialogStyle) {
        this.dialogStyle = dialogStyle;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnabled(isSwipeBackEnabled());
        }
    }

    public boolean isPayDialogStyle() {
        return dialogStyle;
    }

    public void onRelease() {
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }
}
