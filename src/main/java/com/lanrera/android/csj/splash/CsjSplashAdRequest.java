/*
 * Loads one splash ad through the ad SDK and shows it in the caller's container. The constructor
 * picks the view type from the position code, builds an AdSlot, starts loading and reports the
 * request. The SDK then calls back onSplashAdLoad, onError or onTimeout on this same object. On
 * load, the view from CsjSplashViewCreator replaces the container's children, and the local
 * SkipView runs the countdown instead of the SDK. This object is also registered for show, click
 * and download callbacks. release drops the activity, container and listener, so callbacks after
 * it do nothing.
 */
package com.lanrera.android.csj.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;
import com.lanrera.android.csj.R;
import com.lanrera.android.utils.device.DeviceUtils;

public class CsjSplashAdRequest implements TTAdNative.SplashAdListener, TTAppDownloadListener, TTSplashAd.AdInteractionListener, AdRequest, SkipView.OnSkipListener, SkipView.OnTimeOverListener {
    private SplashAdConfig splashConfig;

    private Activity activity;
    private ViewGroup container;
    private ZXSplashAdListenerWrapper listener;
    /**
     * Stays true unless the position code is ad_float_dialog; when false the SkipView is hidden
     * and no countdown is started.
     */
    private boolean skipViewEnabled = true;

    CsjSplashAdRequest(SplashAdConfig splashConfig) {
        this.splashConfig = splashConfig;
        ZxAdViewType type = ZxAdViewType.AD_VIEW_SPLASH;
        // ad_float_dialog has no break, so it falls through: it both disables the skip view and
        // gets the float dialog view type. ad_task_read_splash gets only that type, and every
        // other code keeps AD_VIEW_SPLASH.
        switch (splashConfig.getPositionCode()) {
            case ad_float_dialog:
                skipViewEnabled = false;
            case ad_task_read_splash:
                type = ZxAdViewType.AD_VIEW_SPLASH_FLOAT_DIALOG;
                break;
        }
        // The chosen type is written back into the config before that config is handed to
        // CsjSplashViewCreator on load.
        this.splashConfig.setAdViewType(type);
        activity = splashConfig.getActivity();
        container = splashConfig.getContainer();
        listener = (ZXSplashAdListenerWrapper) splashConfig.getListener();
        // Both expected sizes go through DeviceUtils.dip2px before being passed as the accepted
        // image size.
        int width = DeviceUtils.dip2px(activity, this.splashConfig.getExpectWidth());
        int height = DeviceUtils.dip2px(activity, this.splashConfig.getExpectHeight());
        int timeout = splashConfig.getTimeout();
        String adSlotId = splashConfig.getAdSlotId();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setSupportDeepLink(true)
                //此参数可以指定接口返回图片的宽高
                .setImageAcceptedSize(width, height)
                .build();

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative adNative = ttAdManager.createAdNative(splashConfig.getActivity());
        // Loading is started before the listener hears onAdRequest, and the timeout from the
        // config is passed to the SDK with this object as the callback target.
        adNative.loadSplashAd(adSlot, this, timeout);
        if (listener != null) {
            // The request time is stamped here; each response handler below later stamps
            // adSdkResponseTime on the same event bean.
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // The SDK's error code and message are passed through unchanged, together with this
        // request.
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onTimeout() {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // A timeout goes down the same error path as onError, using the code and message of
        // ZxAdError.TIMEOUT.
        listener.onAdRequestError(ZxAdError.TIMEOUT.code, ZxAdError.TIMEOUT.msg, this);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        // After release, or with a null ad, the loaded ad is dropped silently: neither success nor
        // error reaches the listener.
        if (listener == null || activity == null || container == null || ttSplashAd == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // The success count is set to 1 for the single TTSplashAd received.
        listener.getEventBean().mRequestSuccessAdCount = 1;
        listener.onAdRequestSuccess(this);

        CsjSplashViewCreator viewCreator = new CsjSplashViewCreator(splashConfig, ttSplashAd);
        View view = viewCreator.getView();

        // The old children are removed first, so the container holds only this ad's view.
        container.removeAllViews();
        container.addView(view);
        container.setClickable(false);
        // The view from the creator must contain R.id.skip_view; if it does not, skipView is null
        // and either branch below throws.
        SkipView skipView = view.findViewById(R.id.skip_view);
        if (skipViewEnabled) {
            skipView.setOnSkipListener(this);
            skipView.setOnTimeOverListener(this);
            //自己处理倒计时
            skipView.countDown();
            // The container's tag holds the SkipView so that onAdClicked can find it later; with
            // the skip view disabled the tag is left as it was.
            container.setTag(skipView);
        } else {
            skipView.setVisibility(View.GONE);
        }

        //由开发者自己处理计时器
        ttSplashAd.setNotAllowSdkCountdown();
        //添加广告展示/点击的事件监听器
        ttSplashAd.setSplashInteractionListener(this);
        ttSplashAd.setDownloadListener(this);
    }

    @Override
    public void onSkip() {
        if (listener == null) {
            return;
        }
        listener.onAdSkip();
    }

    @Override
    public void onTimeOver() {
        if (listener == null) {
            return;
        }
        listener.onAdTimeOver();
    }

    @Override
    public void onAdClicked(View view, int i) {
        // This runs before the listener check, but after release the container is null, so nothing
        // at all happens.
        if (container != null) {
            Object tag = container.getTag();
            if (tag instanceof SkipView) {
                ((SkipView)tag).setClickAd(true);
            }
        }
        if (listener == null) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdShow(View view, int i) {
        if (listener == null) {
            return;
        }
        listener.onAdExposed();
    }

    @Override
    public void onAdSkip() {
        if (listener == null) {
            return;
        }
        listener.onAdSkip();
    }

    @Override
    public void onAdTimeOver() {
        if (listener == null) {
            return;
        }
        listener.onAdTimeOver();
    }

    @Override
    public void release() {
        activity = null;
        container = null;
        listener = null;
    }


    @Override
    public void onDownloadActive(long total, long current, String fileName, String appName) {

    }

    @Override
    public void onDownloadPaused(long total, long current, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long total, long current, String fileName, String appName) {

    }

    @Override
    public void onDownloadFinished(long total, String fileName, String appName) {

    }

    @Override
    public void onInstalled(String fileName, String appName) {

    }

    @Override
    public void onIdle() {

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
