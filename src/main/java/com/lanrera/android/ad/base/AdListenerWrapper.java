package com.lanrera.android.ad.base;

import android.support.annotation.NonNull;

import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;

import java.util.Map;

/**
 * Stands between a loader and the caller's listener: it takes the listener the config held when
 * it was made, and reports each step to the stats with the config's EventBean.
 */
public class AdListenerWrapper<L extends AdListener> implements AdListener {
    protected final L mListener;
    private final EventBean eventBean;

    @SuppressWarnings("unchecked")
    public AdListenerWrapper(@NonNull IAdConfig config) {
        mListener = (L) config.getListener();
        eventBean = config.getEventBean() != null ? config.getEventBean() : new EventBean();
        if (eventBean.mPageName == null && config.getPositionCode() != null) {
            eventBean.mPageName = config.getPositionCode().name();
        }
    }

    public EventBean getEventBean() {
        return eventBean;
    }

    /** Marks a locally shown ad as exposed. */
    public static void handleAdLocalExposed(AdListener listener) {
        if (listener != null) {
            listener.onAdExposed();
        }
    }

    private void stats(String event) {
        if (VelriZoSdk.getInstance().getStats() != null) {
            eventBean.onEvent(null, event);
        }
    }

    @Override
    public void onAdRequest() {
        stats("ad_request");
        if (mListener != null) {
            mListener.onAdRequest();
        }
    }

    @Override
    public void onAdRequestSuccess(AdRequest request) {
        eventBean.adSdkResponseTime = System.currentTimeMillis();
        stats("ad_request_success");
        if (mListener != null) {
            mListener.onAdRequestSuccess(request);
        }
    }

    @Override
    public void onAdRequestError(int code, String message, AdRequest request) {
        Logger.d("ZxAdLogger", "onAdRequestError " + code + " " + message);
        stats("ad_request_error");
        if (mListener != null) {
            mListener.onAdRequestError(code, message, request);
        }
    }

    @Override
    public void onAdExposed() {
        stats("ad_exposed");
        if (mListener != null) {
            mListener.onAdExposed();
        }
    }

    @Override
    public void onAdClicked() {
        stats("ad_click");
        if (mListener != null) {
            mListener.onAdClicked();
        }
    }

    @Override
    public void onAdStats(String event, Map<String, String> params) {
        if (mListener != null) {
            mListener.onAdStats(event, params);
        }
    }
}
