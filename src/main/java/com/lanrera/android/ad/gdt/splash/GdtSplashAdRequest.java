/*
 * Builds and shows a splash ad through the SDK's SplashAD in one of two modes picked from the
 * config's position code. The plain splash mode lets the SDK fetch into the config's container
 * using the config's timeout. The float modes inflate a view through GdtSplashViewCreator, add it
 * to that container, give the SDK its skip view with a fixed 5000 ms timeout and show the ad in
 * the view's inner ad container. The constructor waits for the target container to be attached
 * before fetching and then reports the request. SDK callbacks go on to the listener wrapper,
 * onADTick drives the skip countdown, and release clears the listener and ad so later callbacks
 * and pending fetches do nothing.
 */
package com.lanrera.android.ad.gdt.splash;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.splash.SkipView;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;

public class GdtSplashAdRequest implements SplashADListener, AdRequest {
    /**
     * Makes sure the skip countdown is started only once, on the first tick.
     */
    private boolean countdownStarted;
    /**
     * Set to false only for the ad_float_dialog position code.
     */
    private boolean skipViewEnabled = true;
    private ZXSplashAdListenerWrapper listener;
    private SplashAD splashAd;
    private SkipView skipView;
    /**
     * True in the float modes, where the shared local-exposure handling is skipped.
     */
    private boolean floatDialog;

    GdtSplashAdRequest(SplashAdConfig config, ZXSplashAdListenerWrapper listener) {
        this.listener = listener;

        ZxAdViewType adViewType = ZxAdViewType.AD_VIEW_SPLASH;
        // ad_float_dialog has no break, so it falls into the next case: it disables the skip view
        // and also selects the float-dialog view type, while any other code keeps AD_VIEW_SPLASH.
        switch (config.getPositionCode()) {
            case ad_float_dialog://浮层
                skipViewEnabled = false;
            case ad_task_read_splash://任务列表启动页
                adViewType = ZxAdViewType.AD_VIEW_SPLASH_FLOAT_DIALOG;
                break;
            default:
                break;

        }
        // The view type is stored on the config before GdtSplashViewCreator receives that config.
        config.setAdViewType(adViewType);
        Activity activity = config.getActivity();
        ViewGroup container = config.getContainer();
        int timeout = config.getTimeout();
        final String adSlotId = config.getAdSlotId();
        // The listener must be non-null here, since this line uses it without a check, unlike the
        // callbacks.
        listener.getEventBean().mAdSlotId = adSlotId;
        if (adViewType == ZxAdViewType.AD_VIEW_SPLASH) {
            splashAd = new SplashAD(activity, adSlotId, this, timeout);
        } else {
            floatDialog = true;
            GdtSplashViewCreator gdtSplashViewCreator = new GdtSplashViewCreator(config, null);
            View view = gdtSplashViewCreator.getView();
            container.addView(view);

            skipView = view.findViewById(com.lanrera.android.ad.base.R.id.skip_view);
            if (!skipViewEnabled) {//隐藏SKIP VIEW
                // Alpha 0 keeps the skip view in the layout so it can still be handed to the SDK,
                // while the user cannot see it; onADTick later sets it to GONE.
                skipView.setAlpha(0);
            }
            // The config's timeout is not used in this mode; the SDK always gets 5000 ms.
            splashAd = new SplashAD(activity, skipView, adSlotId, this, 5000);
            // The fetch below targets the inner ad container, not the outer container the view was
            // added to.
            container = gdtSplashViewCreator.getAdContainer(view);
        }

        final ViewGroup pending = container;
        // With no container no fetch ever happens, but the request is still reported below.
        if (pending != null) {
            if (pending.isAttachedToWindow()) {
                fetchAndShow(pending);
            } else {
                // An unattached container is fetched on its first global layout, and the listener
                // then removes itself so the fetch runs once.
                pending.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fetchAndShow(pending);
                        pending.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
        // When the container was already attached, the fetch has been started by this point;
        // otherwise it is still waiting for layout.
        sendAdRequest();
    }

    private void fetchAndShow(ViewGroup container) {
        // After release this is null, so a layout callback that arrives later fetches nothing.
        if (splashAd == null) {
            return;
        }
        adjustContainerHeight(container);
        splashAd.fetchAndShowIn(container);
    }

    /**
     * Sets the container height to the largest of its current height, 400 dp plus one pixel and
     * 75% of the screen plus one pixel. With density 2.75 and a 2340 px screen, 400 dp is 1100 px,
     * giving 1101, and 0.75 × 2340 is 1755, giving 1756, so an unmeasured container becomes 1756
     * px tall. The container must already have layout params.
     */
    private void adjustContainerHeight(ViewGroup container) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int measuredHeight = container.getHeight();
        DisplayMetrics displayMetrics = container.getContext().getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340 + 60, displayMetrics);
        layoutParams.height = Math.max(Math.max(measuredHeight, height + 1), (int) (screenHeight * 0.75) + 1);
        container.setLayoutParams(layoutParams);
    }

    /**
     * Stamps the request time and reports the request; it does nothing once released.
     */
    public void sendAdRequest() {
        if (listener != null) {
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.onAdRequest();
        }
    }


    /**
     * The expiry timestamp is ignored; success is reported from onADPresent.
     */
    @Override
    public void onADLoaded(long expireTimestamp) {

    }

    @Override
    public void onADDismissed() {
        if (listener == null) {
            return;
        }
        listener.onADDismissed();
    }

    /**
     * 广告返回失败时回调
     */
    @Override
    public void onNoAD(AdError adError) {
        if (listener == null) {
            return;
        }
        if (adError == null) {
            // A null error is reported as ZxAdError.NO_AD so the wrapper always gets a code and
            // message.
            listener.onAdRequestError(ZxAdError.NO_AD.code, ZxAdError.NO_AD.msg, this);
        } else {
            listener.onAdRequestError(adError.getErrorCode(), adError.getErrorMsg(), this);
        }
    }

    @Override
    public void onADPresent() {
        if (listener == null) {
            return;
        }
        // Success is reported when the ad is on screen, not when it loads.
        listener.onAdRequestSuccess(this);
    }

    @Override
    public void onADClicked() {
        if (listener == null) {
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        if (listener == null) {
            return;
        }
        if (!skipViewEnabled) {
            // Runs on every tick while the skip view is disabled, which only happens in float
            // mode, where the skip view was looked up.
            skipView.setVisibility(View.GONE);
        }
        // The cast applies before the division, so the seconds are truncated, e.g. 4800 ms gives
        // 4.
        if (!countdownStarted && (skipViewEnabled && skipView != null)) {
            countdownStarted = true;
            int countDownTime = (int) millisUntilFinished / 1000;
            skipView.setCountDownTime(countDownTime);
            skipView.countDown();
        }

        // Time over is reported only on a tick at or below zero.
        if (millisUntilFinished <= 0) {
            listener.onAdTimeOver();
        }
    }

    @Override
    public void onADExposure() {
        if (listener == null) {
            return;
        }
        listener.onAdExposed();
        // Local exposure handling runs only for the plain splash mode.
        if (!floatDialog) {
            AdListenerWrapper.handleAdLocalExposed(listener);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTheme(boolean useDarkTheme) {

    }

    @Override
    public void release() {
        // Clearing both turns later SDK callbacks and any pending layout fetch into no-ops.
        this.listener = null;
        this.splashAd = null;
    }
}
