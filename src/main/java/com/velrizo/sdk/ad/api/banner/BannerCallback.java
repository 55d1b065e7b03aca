/*
 * Adds calls to the ad result callback that hand over a banner list, set a delay in milliseconds,
 * and show, hide or refresh.
 */
package com.velrizo.sdk.ad.api.banner;

import com.velrizo.sdk.ad.api.AdCallback;

import java.util.List;

public interface BannerCallback extends AdCallback {

	void setBanners(List<BannerView2> views);

	void setDelay(long milliseconds);

	void show();

	void hide();

	void refresh();
}
