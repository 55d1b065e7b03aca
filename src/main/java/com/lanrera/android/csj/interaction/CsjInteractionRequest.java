/*
 * Requests one interaction express ad from the ad SDK in the constructor, and the same object acts
 * as the load callback. On load it reports success, keeps the first ad, attaches interaction
 * callbacks and renders that ad. A rendered view is wrapped by CsjExpressViewCreator and passed to
 * the listener, while a render failure is reported as a request error. Clicks and shows go to the
 * same listener, and release destroys the kept ad.
 */
package com.lanrera.android.csj.interaction;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class CsjInteractionRequest implements TTAdNative.NativeExpressAdListener, AdRequest {
    private TTNativeExpressAd expressAd;
    private ZXInteractionAdListenerWrapper listener;
    private InteractionAdConfig config;

    CsjInteractionRequest(InteractionAdConfig interactionConfig) {
        // The cast throws ClassCastException if the listener is another type. A null listener
        // still lets loading and rendering run; only reporting is skipped.
        listener = (ZXInteractionAdListenerWrapper) interactionConfig.getListener();
        config = interactionConfig;
        // The type is set before loading starts, so views built later by CsjExpressViewCreator see
        // the interaction type.
        config.setAdViewType(ZxAdViewType.AD_VIEW_INTERACTION);

        String adSlotId = interactionConfig.getAdSlotId();
        // Asks for exactly one ad, using the config's expected width and height for both the
        // express view size and the image size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(interactionConfig.getExpectWidth(), interactionConfig.getExpectHeight())
                .setImageAcceptedSize(interactionConfig.getExpectWidth(), interactionConfig.getExpectHeight())

                .build();

        TTAdSdk.getAdManager().createAdNative(interactionConfig.getActivity()).loadInteractionExpressAd(adSlot, this);

        if (listener != null) {
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(code, message, this);
        }
    }


    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty result returns silently: no success, error or view is reported, and
        // expressAd stays unchanged.
        if (ads == null || ads.size() == 0) {
            return;
        }
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestSuccess(this);
        }
        // Only the first ad is used even if more arrive. It is stored so release can destroy it.
        expressAd = ads.get(0);
        bindExpressListener(expressAd);
        // The listener is bound first so the render result reaches onRenderSuccess or
        // onRenderFail.
        expressAd.render();
    }

    private void bindExpressListener(TTNativeExpressAd ad) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null) {
                    listener.onAdExposed();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (listener != null) {
                    // Render failure reuses the request error callback. A listener can therefore
                    // see onAdRequestSuccess followed by onAdRequestError for the same request.
                    listener.onAdRequestError(code, msg, CsjInteractionRequest.this);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Each successful render yields a one-element view list built around the rendered
                // view.
                if (listener != null) {
                    List<View> viewList = new ArrayList<>();
                    CsjExpressViewCreator creator = new CsjExpressViewCreator(config, view);
                    viewList.add(creator.getView());
                    listener.onAdViewCreated(viewList, CsjInteractionRequest.this);
                }
            }
        });
    }

    @Override
    public void release() {
        // Does nothing before an ad has loaded. The listener reference is not cleared here.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setTheme(boolean isDark) {

    }
}
