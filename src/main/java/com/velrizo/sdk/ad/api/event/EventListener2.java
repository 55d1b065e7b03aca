/*
 * Adds event hooks for batches, opening, taps, visibility, failure and retry to the ad result
 * callback.
 */
package com.velrizo.sdk.ad.api.event;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface EventListener2 extends AdCallback {

    void onBatch(List<Object> data);

    void onOpen();

	void onTap();

    void onVisible();

	void onHidden();

	void onFailure();

	void onRetry();
}
