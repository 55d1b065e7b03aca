/*
 * Tracks one ad instance. Each record holds a random UUID id, its placement and config, click and
 * exposure state, params from AdSupport and a result callback. reportEvent sends a report carrying
 * the failure and this id, then passes the same failure to the callback.
 */
package com.velrizo.sdk.ad.impl.model;

import com.velrizo.sdk.core.common.base.ad.AdSupport;
import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.config.AdConfig2;
import com.velrizo.sdk.config.AdFailure;
import com.velrizo.sdk.config.AdParams;
import com.velrizo.sdk.config.AdReport;
import com.velrizo.sdk.core.common.base.ad.impl.config.listener.AdListener;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 广告记录
 */
public class AdRecord {
	/**
	 * 点击累计
	 */
	public int clickCount = 0;
	public long exposureTime = 0;
	public boolean exposured = false;
	public boolean showInvoked = true;
	public Object[] params;
	public String id;
	public AdParams placement;
	public AdConfig2 info;
	public WeakReference<AdListener> viewRef = null;
	public AdCallback callback;

	public AdRecord(AdParams placement, AdConfig2 info) {
		// A new random id is made for each record and is attached to every report it sends.
		this.id = UUID.randomUUID().toString();
		this.placement = placement;
		this.info = info;
		this.params = AdSupport.createParams();
	}

	@Override
	public String toString() {
		// Prints unknown when placement is null instead of reading placementId from it.
		return String.format("{id=%s, placementId=%s, clicks=%s, extime=%s, exposured=%s, showInvoke=%s}", id, placement == null ? "unknown" : placement.placementId, clickCount, exposureTime, exposured, showInvoked);
	}

	/**
	 * callback must be set before this call, because it is used without a null check after the
	 * report has been sent. Passing the failure to onResult shows that AdFailure is an AdInfo.
	 */
	public void reportEvent(AdFailure error) {
		new AdReport(placement, info).setEventType(0).setFailure(error).setField(AdReport.ReportField.ID, id).send();
		callback.onResult(error);
	}

	public AdListener getListener() {
		return null;
	}
}
