/*
 * Holds one ad request with its source config and routes failures back to the request; requestAd
 * here only reports an unsupported-type failure, so subclasses override it.
 */
package com.velrizo.sdk.config;

import com.velrizo.sdk.ad.impl.model.AdShowCallback;

public class BaseAdapter {
   public AdParams request;
   public AdConfig2 config;
   protected AdShowCallback pipeline;

   public BaseAdapter(AdParams request, AdConfig2 config) {
      this.request = request;
      this.config = config;
      // Keeps the request's show callback for subclasses.
      this.pipeline = request.showCallback;
   }

   public void reportResult(AdFailure failure) {
      this.request.handleFailure(failure, this.config, true);
   }

   public void requestAd() {
      this.reportResult(new AdFailure(2001003001, "不支持的广告类型 adType=" + this.request.adType.getCode() + " adSource=" + this.config.getSource()));
   }
}
