package com.lanrera.zxbook.ad.splash;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.ResourceIds;

/**
 * Assigns the three bound views of BaseAdSplashActivity by id and clears them again on unbind.
 */
public class BaseAdSplashActivity_ViewBinding implements Unbinder {

    private BaseAdSplashActivity target;

    @UiThread
    public BaseAdSplashActivity_ViewBinding(BaseAdSplashActivity target, View source) {
        this.target = target;

        target.mAdContainer = Utils.findRequiredViewAsType(source, ResourceIds.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
        target.loadingTip = Utils.findRequiredView(source, ResourceIds.id.tv_loading_tip, "field 'loadingTip'");
        target.ivBottom = Utils.findRequiredViewAsType(source, ResourceIds.id.iv_bottom, "field 'ivBottom'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseAdSplashActivity target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdContainer = null;
        target.loadingTip = null;
        target.ivBottom = null;
    }
}
