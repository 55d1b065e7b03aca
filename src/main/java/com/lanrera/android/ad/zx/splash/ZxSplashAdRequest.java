/*
 * Runs one splash ad request under a timeout. prepare starts a countdown, renderAds builds a
 * splash view from the first returned ad, and the view reports image results, skip and time-over
 * back through SplashViewListener. The notifyEnd flag lets only one outcome through, whether image
 * success, an error or the timeout; after that, late renders, errors and resource callbacks are
 * only logged. Release cancels the timer and releases the view.
 */
package com.lanrera.android.ad.zx.splash;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;
import com.lanrera.android.ad.zx.core.BaseAdRequest;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;

class ZxSplashAdRequest extends BaseAdRequest<SplashAdConfig, ZXSplashAdListenerWrapper>
        implements ZxSplashAdView.SplashViewListener {

    private CountDownTimer mTimer;
    private ZxSplashAdView splashView;
    private int timeoutMillis;
    /**
     * Set once the request has reached success or an error, and never reset, so one request object
     * serves a single load.
     */
    private boolean notifyEnd = false;

    ZxSplashAdRequest(SplashAdConfig splashAdConfig) {
        super(splashAdConfig);
    }

    @Override
    protected void prepare() {
        // at least 3 seconds before the request counts as timed out
        timeoutMillis = Math.max(config.getTimeout(), 3000);
        // The timer starts here, before any result arrives. For example, a configured 1500 ms
        // becomes 3000 ms, while 5000 ms stays 5000.
        startTimer();
    }

    @Override
    protected void onAdLoaded(@NonNull ApiAdResultBean resultBean) {
        // The default type is set first, then replaced for the two dialog-style positions.
        // ZxSplashAdView's constructor sets the type again, checking only ad_float_dialog.
        config.setAdViewType(ZxAdViewType.AD_VIEW_SPLASH_ZX);
        switch (config.getPositionCode()) {
            case ad_task_read_splash:
            case ad_float_dialog:
                config.setAdViewType(ZxAdViewType.AD_VIEW_SPLASH_FLOAT_DIALOG_ZX);
                break;
            default:
                break;
        }
    }

    @Override
    protected void renderAds(@NonNull ApiAdResultBean resultBean) {
        if (notifyEnd) {
            Logger.d("ZxAdLogger", "onAdLoad while isNotifyEnd = true");
            return;
        }
        // Only the first ad is used. An empty result list would throw IndexOutOfBoundsException
        // here.
        listener.getEventBean().mAdId = resultBean.apiAdResultVo.get(0).adid;
        splashView = new ZxSplashAdView(config, resultBean.apiAdResultVo.get(0), this);
        // The returned view is ignored; the splash view adds its own root to the config's
        // container after its image loads.
        splashView.getView();
    }

    @Override
    protected boolean shouldReportError(ZxAdError adError) {
        // Lets only the first end through. Once the request has ended it returns false; otherwise
        // it stops the timer and marks the end, so a later timeout or image failure is only
        // logged.
        if (notifyEnd) {
            Logger.d("ZxAdLogger", "onAdLoadError while isNotifyEnd = true");
            return false;
        }
        cancelTimer();
        notifyEnd = true;
        return true;
    }

    /**
     * This is the success path for a loaded image. It is skipped if an outcome already went out or
     * the request was released. Otherwise it stops the timer before the listener hears of success,
     * so a timeout cannot follow.
     */
    private void onResourceLoaded() {
        if (notifyEnd) {
            Logger.d("ZxAdLogger", "onAdLoadComplete while isNotifyEnd = true");
            return;
        }
        if (isReleased()) {
            Logger.d("ZxAdLogger", "onAdLoadComplete while isRelease = true");
            return;
        }
        Logger.d("ZxAdLogger", "onAdResourceLoad");
        cancelTimer();
        notifyEnd = true;
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.getEventBean().mRequestSuccessAdCount = getAdCount();
            listener.onAdRequestSuccess(this);
        }
    }

    private void startTimer() {
        // The timer ticks every second, but only onFinish acts: after timeoutMillis it raises
        // TIMEOUT through onAdLoadError, the same error path an image failure takes.
        mTimer = new CountDownTimer(timeoutMillis, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Logger.d("ZxAdLogger", "handle timeout event");
                onAdLoadError(ZxAdError.TIMEOUT);
            }
        };
        mTimer.start();
    }

    @Override
    public void release() {
        super.release();
        // Cancelling here keeps the timeout from firing for a released request.
        cancelTimer();
        if (splashView != null) {
            splashView.release();
            splashView = null;
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Nulling the field makes a second cancel a no-op.
            mTimer = null;
        }
    }

    @Override
    public void onAdSkip() {
        Logger.d("ZxAdLogger", "onAdSkip");
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public void onAdTimeOver() {
        Logger.d("ZxAdLogger", "onAdTimeOver");
        if (listener != null) {
            listener.onAdTimeOver();
        }
    }

    @Override
    public void onImageLoaded(boolean success) {
        if (success) {
            onResourceLoaded();
        } else {
            onAdLoadError(ZxAdError.ZX_AD_ERROR_IMAGE);
        }
    }

    @Override
    protected int getAdCount() {
        // A splash request always shows exactly one ad, so the success count is fixed at 1.
        return 1;
    }
}
