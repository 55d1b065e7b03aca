/*
 * Requests one native express ad from the SDK, renders it and hands the rendered view to the
 * template listener. The constructor builds the AdSlot and starts loading. onNativeExpressAdLoad
 * keeps the first ad and calls renderExpressAd, whose interaction listener reports clicks, a
 * single exposure and the render result. After a successful render an AdViewAttachStateHelper
 * watches the view, and release destroys the ad and releases that helper.
 */
package com.lanrera.android.csj.template;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.AdViewAttachStateHelper;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.template.TemplateAdConfig;
import com.lanrera.android.ad.base.template.TemplateAdListenerWrapper;

import java.util.List;

public class CsjTemplateAdRequest implements TTAdNative.NativeExpressAdListener, AdRequest {
    TemplateAdConfig templateConfig;
    private final TemplateAdListenerWrapper listener;
    private TTNativeExpressAd expressAd;
    private TTNativeExpressAd.ExpressAdInteractionListener expressAdListener;
    /**
     * Replaced on each successful render; the previous helper is released first, so only one
     * helper is active at a time.
     */
    private AdViewAttachStateHelper attachStateHelper;

    public CsjTemplateAdRequest(TemplateAdConfig config) {
        templateConfig = config;
        listener = (TemplateAdListenerWrapper) templateConfig.getListener();
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative adNative = ttAdManager.createAdNative(templateConfig.getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getAdSlotId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(config.getAdViewWidth(), config.getAdViewHeight())
                .build();
        adNative.loadNativeExpressAd(adSlot, this);
        if (listener != null) {
            // Timing is stamped only when a listener exists, and no adSdkResponseTime is written
            // anywhere in this class.
            listener.getEventBean().mAdSlotId = config.getAdSlotId();
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        // onRenderFail also calls this, so render failures reach the listener as request errors.
        Log.e("CSJTemplateAdRequest", "onError: " + message);
        if (listener != null) {
            listener.onAdRequestError(code, message, this);
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        Log.i("CSJTemplateAdRequest", "onNativeExpressAdLoad: ");
        // A null list, an empty list and a null first element all map to NO_AD; any ads after the
        // first are ignored.
        if (list == null || list.isEmpty() || list.get(0) == null) {
            if (listener != null) {
                listener.onAdRequestError(ZxAdError.NO_AD.code, ZxAdError.NO_AD.msg, this);
            }
            return;
        }
        if (listener != null) {
            // Success is reported before rendering, so a later render failure arrives as an error
            // callback for a request already reported as successful.
            listener.onAdRequestSuccess(this);
        }
        expressAd = list.get(0);
        renderExpressAd(expressAd);
    }

    private void renderExpressAd(TTNativeExpressAd ad) {

        expressAdListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            // Flag for this listener only: repeated onAdShow calls forward onAdExposed just once.
            private boolean exposed = false;

            @Override
            public void onAdClicked(View view, int i) {
                Log.d("CSJTemplateAdRequest", "onAdClicked() called with: i = [" + i + "]");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d("CSJTemplateAdRequest", "onAdShow() called with: i = [" + i + "]");
                if (!exposed && listener != null) {
                    exposed = true;
                    listener.onAdExposed();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("CSJTemplateAdRequest", "onRenderFail() called with: msg = [" + msg + "], code = [" + code + "]");
                // The SDK's code and message are folded into the text; for example code 107 with
                // msg "timeout" gives "CSJ render fail(107, timeout)".
                CsjTemplateAdRequest.this.onError(ZxAdError.UNKNOWN_ERROR.code, String.format("CSJ render fail(%s, %s)", code, msg));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 渲染成功后把广告视图交给监听方
                Log.d("CSJTemplateAdRequest", "onRenderSuccess() called with: view = [" + view + "], width = [" + width + "], height = [" + height + "]");
                if (listener != null) {
                    // The listener receives expressAd.getExpressAdView(), while the attach helper
                    // below watches the view argument of this callback.
                    listener.onAdViewRender(expressAd.getExpressAdView());
                }
                if (attachStateHelper != null) {
                    attachStateHelper.release();
                }
                attachStateHelper = new AdViewAttachStateHelper(view, listener);
                attachStateHelper.listen();
            }
        };

        // The interaction listener is set before render() so that the render result is delivered
        // to it.
        if (ad != null) {
            ad.setExpressInteractionListener(expressAdListener);
            ad.render();
        }
    }

    @Override
    public void release() {
        // expressAd is nulled after destroy, so a second release skips it. The helper field is
        // kept, so a second release calls its release again.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        if (attachStateHelper != null) {
            attachStateHelper.release();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean b) {

    }
}
