/*
 * Holds a built core request so AdLoaderAdapter.load can cast, unwrap and pass it on.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.AdRequest;
import com.velrizo.sdk.ad.api.AdViewBuilder;

public class AdRequestAdapter implements AdRequest {
  public AdViewBuilder core;

  public AdRequestAdapter(AdViewBuilder b) {
    this.core = b;
  }
}
