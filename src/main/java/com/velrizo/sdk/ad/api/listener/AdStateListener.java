/*
 * Adds ad lifecycle hooks to the result callback, from showing and data delivery through click,
 * close, skip, error and finish.
 */
package com.velrizo.sdk.ad.api.listener;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface AdStateListener extends AdCallback {

    void onShow();

    void onData(List<Object> data);

    void onClick();

    void onClose();

    void onSkip();

    void onError();

    void onFinish();
}
