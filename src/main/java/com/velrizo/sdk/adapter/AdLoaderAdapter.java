/*
 * Wraps a NativeAdLoader behind the public adapter API. Builders it hands out wrap the loader's
 * request builder, and load unwraps an AdRequestAdapter back to its core request.
 */
package com.velrizo.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.velrizo.sdk.ad.AdRequest;
import com.velrizo.sdk.config.NativeAdLoader;
import com.velrizo.sdk.ad.api.AdViewBuilder;

public final class AdLoaderAdapter {
  private NativeAdLoader loader;

  public AdLoaderAdapter(Context context) {
    loader = new NativeAdLoader(context);
  }

  private AdLoaderAdapter(NativeAdLoader loader) {
    this.loader = loader;
  }

  public AdRequest.Builder createBuilder(Activity activity) {
    AdViewBuilder.Builder builder = this.loader.newRequestBuilder(activity);
    return new RequestBuilderAdapter(builder);
  }

  public void preload() {
    this.loader.preload();
  }

  public void load(AdRequest request) {
    AdRequestAdapter adRequest = (AdRequestAdapter) request;
    this.loader.load(adRequest.core);
  }

  public Object findCached() {
    Object cacheResult = this.loader.findCached();
    // A non-null cache result must be a NativeAdLoader, and it comes back wrapped in a new
    // adapter; null means nothing is cached.
    return cacheResult != null ? new AdLoaderAdapter((NativeAdLoader) cacheResult) : null;
  }
}
