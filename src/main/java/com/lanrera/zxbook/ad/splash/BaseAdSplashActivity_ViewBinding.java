/*
 * Binds the three view fields of BaseAdSplashActivity from a root view and clears them again on
 * unbind.
 */
package com.lanrera.zxbook.ad.splash;

import com.lanrera.zxbook.R;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;


public class BaseAdSplashActivity_ViewBinding implements Unbinder {

    private BaseAdSplashActivity target;

    @UiThread
    public BaseAdSplashActivity_ViewBinding(BaseAdSplashActivity target, View source) {
        this.target = target;

        // The required-view lookups throw when an id is missing from the layout, naming the field
        // in the message.
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.loadingTip = Utils.findRequiredView(source, R.id.tv_loading_tip, "field 'loadingTip'");
        target.ivBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'ivBottom'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseAdSplashActivity target = this.target;
        // A second unbind throws, because the first one clears the target reference before nulling
        // the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdContainer = null;
        target.loadingTip = null;
        target.ivBottom = null;
    }
}
