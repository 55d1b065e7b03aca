/*
 * Wraps SwipeRefreshLayout with its own listener and child-scroll callback types, and lets a
 * refresh end with a short toast.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/**
 * Pull-to-refresh layout; a refresh can end with a short message (how many books were updated).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(@NonNull RefreshLayout parent, @Nullable View child);
    }

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildScrollUpCallback(final OnChildScrollUpCallback callback) {
        // Adapts the own callback to the support one, handing it this layout rather than the
        // SwipeRefreshLayout parent, so callers get a RefreshLayout without casting.
        super.setOnChildScrollUpCallback((parent, child) -> callback.canChildScrollUp(RefreshLayout.this, child));
    }

    /**
     * The refreshing state is set first. A null or empty message shows no toast; any other message
     * shows a short one, whether refreshing starts or stops.
     */
    public void setRefreshing(boolean refreshing, String message) {
        setRefreshing(refreshing);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
