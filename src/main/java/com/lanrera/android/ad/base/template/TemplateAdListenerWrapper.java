/*
 * Adds template-ad view rendering to the generic listener wrapper. Each render callback is logged
 * and then handed on to the wrapped listener.
 */
package com.lanrera.android.ad.base.template;

import android.support.annotation.NonNull;
import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

public class TemplateAdListenerWrapper extends AdListenerWrapper<TemplateAdListener> implements TemplateAdListener {
    public TemplateAdListenerWrapper(@NonNull IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewRender(View view) {
        Logger.d("ZxAdLogger", "ZXTemplateAdListenerWrapper: onAdViewRender() called.");
        // mListener is inherited from AdListenerWrapper, and the view is passed through unchanged.
        mListener.onAdViewRender(view);
    }
}
