/*
 * Loads one express banner ad and passes its life cycle to a ZXBannerAdListenerWrapper. The
 * constructor starts the load at once. The load callback takes the first ad, sets its carousel
 * interval and renders it. Render, click and show callbacks are then forwarded to the listener. A
 * custom dislike dialog is attached so that a confirmed dislike reaches the listener. release
 * destroys the ad.
 */
package com.lanrera.android.csj.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.VelriZoSdk;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.android.utils.device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CSJBannerAdRequest
        implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener, AdRequest {
    private BannerAdConfig config;
    private Activity activity;
    private ZXBannerAdListenerWrapper listener;
    private TTNativeExpressAd expressAd;

    CSJBannerAdRequest(BannerAdConfig adConfig) {
        this.config = adConfig;
        // The config's listener must be a ZXBannerAdListenerWrapper, because request and response
        // times are written into its event bean.
        listener = (ZXBannerAdListenerWrapper) adConfig.getListener();
        activity = adConfig.getActivity();
        String slotId = adConfig.getAdSlotId();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(adConfig.getActivity());
        // The screen width in pixels is passed through px2dip to give the express view width,
        // paired with a fixed height of 54.
        int adWidth = ScreenUtils.getScreenWidth(VelriZoSdk.getInstance().getContext());
        int dpWidth = DeviceUtils.px2dip(VelriZoSdk.getInstance().getContext(), adWidth);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .setExpressViewAcceptedSize(dpWidth, 54)
                .build();

        ttAdNative.loadBannerExpressAd(adSlot, this);

        // The request time is stamped after the load call is issued. The load callbacks later
        // stamp adSdkResponseTime.
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.onAdRequest();
    }

    @Override
    public void onError(int code, String message) {
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list returns early. No response time is stamped, and neither success nor
        // error is reported.
        if (ads == null || ads.isEmpty()) {
            Logger.d("ZxAdLogger", "CSJBannerAdRequest --- onNativeExpressAdLoad(): listEmpty = ");
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestSuccess(this);
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);
        int interval = config.getInterval();
        // The carousel interval is never below 30000. For example, 10000 becomes 30000, while
        // 45000 stays 45000.
        int refreshTime = Math.max(30000, interval);
        expressAd.setSlideIntervalTime(refreshTime);
        expressAd.render();

        FilterWord filterWord = new FilterWord();
        filterWord.setName("不喜欢");
        List<FilterWord> filterWords = new ArrayList<>();
        filterWords.add(filterWord);
        final CSJDislikeDialog dislikeDialog = new CSJDislikeDialog(activity, filterWords);
        expressAd.setDislikeDialog(dislikeDialog);
        // Cancel only dismisses the dialog. Confirm dismisses it and also calls
        // onDislikeConfirmClick on the listener.
        dislikeDialog.setListener(new CSJDislikeDialog.DislikeDialogListener() {
            @Override
            public void onConfirmClick() {
                dislikeDialog.dismiss();
                Logger.d("ZxAdLogger", "CSJBannerAdRequest --- onConfirmClick()");
                if (null == listener) {
                    return;
                }
                listener.onDislikeConfirmClick();
            }

            @Override
            public void onCancelClick() {
                dislikeDialog.dismiss();
                Logger.d("ZxAdLogger", "CSJBannerAdRequest --- onCancelClick()");
            }
        });
    }

    /**
     * Theme, pause and resume have no effect on express banners.
     */
    @Override
    public void setTheme(boolean theme) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        // Nulling the reference makes a second release call do nothing.
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        // A render failure goes through the same error callback as a load failure, but
        // adSdkResponseTime is not updated.
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        // The rendered view is delivered as a one-element list.
        List<View> views = new ArrayList<>();
        views.add(view);
        listener.onAdViewCreated(views, this);
    }

    @Override
    public void onAdClicked(View view, int type) {
        listener.onAdClicked();
    }

    @Override
    public void onAdShow(View view, int type) {
        listener.onAdExposed();
        // After the listener's exposure callback, handleAdLocalExposed is also run with the same
        // listener.
        AdListenerWrapper.handleAdLocalExposed(listener);
    }
}
