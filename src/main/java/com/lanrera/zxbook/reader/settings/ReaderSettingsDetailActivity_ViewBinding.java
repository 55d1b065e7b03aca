/*
 * Connects ReaderSettingsDetailActivity's title, back button, list and root fields to the views
 * with matching ids in the source view, following ButterKnife's Unbinder contract; each lookup is
 * a required one.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class ReaderSettingsDetailActivity_ViewBinding implements Unbinder {
    private ReaderSettingsDetailActivity target;

    @UiThread
    public ReaderSettingsDetailActivity_ViewBinding(ReaderSettingsDetailActivity target, View source) {
        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReaderSettingsDetailActivity target = this.target;
        // The target reference is cleared before the fields, so calling unbind twice throws an
        // IllegalStateException rather than touching a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's hold on its views after unbinding.
        target.mTvTitle = null;
        target.mIvBack = null;
        target.mRecyclerView = null;
        target.mLlRoot = null;
    }
}
