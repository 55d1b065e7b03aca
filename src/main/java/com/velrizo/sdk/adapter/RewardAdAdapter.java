/*
 * Presents a core DataSource as a public RewardAd, giving its data as the ad object and its params
 * as extra data.
 */
package com.velrizo.sdk.adapter;

import com.velrizo.sdk.ad.api.data.DataSource;
import com.velrizo.sdk.ad.reward.RewardAd;

import java.util.Map;

public class RewardAdAdapter implements RewardAd {
  private DataSource core;

  public RewardAdAdapter(DataSource core) {
    this.core = core;
  }

  @Override
  public Object getAdObject() {
    return this.core.getData();
  }

  @Override
  public Map<String, Object> getExtraData() {
    return this.core.getParams();
  }

  @Override
  public void show() {
    // Showing means calling the core load, the same call RequestBuilderAdapter makes on the first
    // source.
    this.core.load();
  }
}
