/*
 * Presents a core BannerView2 as a public SplashAd: the expiry is the banner timestamp and the
 * extra data is its info map.
 */
package com.velrizo.sdk.adapter;

import android.view.ViewGroup;

import com.velrizo.sdk.ad.api.banner.BannerView2;
import com.velrizo.sdk.ad.splash.SplashAd;

import java.util.Map;

public class SplashAdAdapter implements SplashAd {
  private BannerView2 core;

  public SplashAdAdapter(BannerView2 banner) {
    this.core = banner;
  }

  @Override
  public long getAdExpireTimestamp() {
    return this.core.getTimestamp();
  }

  @Override
  public Map<String, Object> getExtraData() {
    return this.core.getInfo();
  }

  @Override
  public void show() {
    // Showing without a container uses detach; showInContainer attaches the banner to the given
    // group instead.
    this.core.detach();
  }

  @Override
  public void showInContainer(ViewGroup container) {
    this.core.attach(container);
  }
}
