/*
 * Base for ad requests. The constructor stores the config and its listener, then calls `prepare`
 * and `requestAd`. `fetchAd` calls the ad API on the io scheduler and delivers the result on the
 * main thread. A successful non-empty result stores the slot's returned index in `SlotIndexStore`,
 * fills provider fields on the listener's event bean, and calls `onAdLoaded` then `renderAds`.
 * Other outcomes go to `onAdLoadError`. After `release`, results and errors are dropped and the
 * in-flight call is disposed.
 */
package com.lanrera.android.ad.zx.core;

import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdError;
import com.lanrera.android.ad.zx.resource.AdService;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Single;

@SuppressWarnings("unchecked")
public abstract class BaseAdRequest<C extends IAdConfig, L extends AdListenerWrapper<?>> implements AdRequest {

    private boolean released = false;
    protected C config;
    protected L listener;
    protected io.reactivex.disposables.Disposable disposable;
    protected abstract void prepare();
    protected abstract void onAdLoaded(@NonNull ApiAdResultBean adResultVo);
    protected abstract void renderAds(@NonNull ApiAdResultBean adResultVo);
    protected abstract int getAdCount();

    public BaseAdRequest(C adConfig) {
        this.config = adConfig;
        // Unchecked cast: a listener of the wrong type fails only where it is first used as `L`.
        this.listener = (L)adConfig.getListener();
        // These overridable calls run before any subclass field initializer. Subclass overrides
        // see those fields unset, and the initializers later overwrite anything assigned here to
        // an initialized field.
        prepare();
        requestAd();
    }

    protected void requestAd() {
        String slotId = config.getAdSlotId();
        int adRequestTimes = config.getAdRequestTimes();
        int adCount = getAdCount();
        listener.getEventBean().mRequestAdCount = adCount;
        listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
        listener.onAdRequest();
        fetchAd(listener.getEventBean().adRequestId, listener.getEventBean().adStrategyId, listener.getEventBean().adStage
                ,slotId, adRequestTimes, adCount);
    }

    /**
     * The new subscription replaces `disposable` without disposing the old one. Callers that may
     * have a fetch in flight dispose it first, as the banner's `startRequest` does.
     */
    protected void fetchAd(String adRequestId, long strategyId, int adStage, String slotId, int requestTime, int adCount) {
        Logger.d("ZxAdLogger", "start request ad, slotId = " + slotId + ", index = " + requestTime);
        disposable = Single.just(true)
                .map((io.reactivex.functions.Function<Boolean, HttpResultBean<ApiAdResultBean>>) trigger ->
                        requestApi(adRequestId, strategyId, adStage, slotId, requestTime, adCount))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                            // An unsuccessful response, a null value or an empty ad list is
                            // reported as `ZX_AD_ERROR`. Exceptions thrown while calling or
                            // parsing become `UNKNOWN_ERROR` below.
                            if (bean.isSuccess() && bean.getValue() != null && hasAds(bean.getValue())) {
                                handleAdLoaded(slotId, bean.getValue());
                            } else {
                                onAdLoadError(ZxAdError.ZX_AD_ERROR);
                            }
                        },
                        e -> {
                            onAdLoadError(ZxAdError.UNKNOWN_ERROR);
                        });
    }

    /**
     * A blocking call, run on the io thread by `fetchAd`. The slot index is "" the first time a
     * slot is requested; after that it is whatever the previous response for that slot returned.
     */
    private HttpResultBean<ApiAdResultBean> requestApi(String adRequestId, long strategyId, int adStage, String slotId, int requestTime, int adCount) {
        return ApiServiceFactory.getInstance()
                .create(AdService.class)
                .getApiAd(
                        "1",
                        slotId,
                        adCount,
                        requestTime,
                        SlotIndexStore.get(slotId),
                        config.getAdViewWidth(),
                        config.getAdViewHeight(),
                        adRequestId,
                        strategyId,
                        adStage
                );
    }

    private boolean hasAds(@NonNull ApiAdResultBean resultVo) {
        return resultVo.apiAdResultVo != null && !resultVo.apiAdResultVo.isEmpty();
    }

    private void handleAdLoaded(String slotId, @NonNull ApiAdResultBean resultVo) {
        // Stored before the released check, so the slot's index still advances when the result
        // itself is discarded.
        SlotIndexStore.put(slotId, resultVo.zxIndex);
        if (isReleased()) {
            Logger.d("ZxAdLogger", "onAdLoadedInternal while isRelease = true");
            return;
        }
        Logger.d("ZxAdLogger", "onAdLoadedInternal, ad load size = "
                + resultVo.apiAdResultVo.size());
        listener.getEventBean().mApiProviderCode = resultVo.providerCode;
        listener.getEventBean().mApiProviderId = resultVo.providerId;
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        onAdLoaded(resultVo);
        renderAds(resultVo);
    }

    /**
     * A hook for subclasses to suppress error reports. Here every error is reported.
     */
    protected boolean shouldReportError(ZxAdError error) {
        return true;
    }

    protected void onAdLoadError(ZxAdError error) {
        if (isReleased()) {
            Logger.d("ZxAdLogger", "onAdLoadErrorInternal while isRelease = true");
            return;
        }
        if (!shouldReportError(error)) {
            return;
        }
        Logger.d("ZxAdLogger", "onAdLoadError, error = " + error);
        if (listener != null) {
            listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
            listener.onAdRequestError(error.code, error.msg, this);
        }
    }

    @Override
    public void release() {
        released = true;
        // Subclass code that still runs after release, such as timer callbacks, must check
        // `isReleased` or stop first, because `listener` is null from here on.
        listener = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    protected boolean isReleased() {
        return released;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setTheme(boolean isNight) {

    }
}
