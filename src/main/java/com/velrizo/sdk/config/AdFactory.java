/*
 * Picks the adapter for an ad request by its type. create() switches on request.adType and calls
 * one per-type factory method; each of these returns null here, so a subclass overrides only the
 * types it supports. A null from that method, or a type matching no case, leads to a plain
 * BaseAdapter.
 */
package com.velrizo.sdk.config;

public class AdFactory {
   /**
    * The default null makes create() fall back to a BaseAdapter for splash requests, as do the
    * other per-type methods below.
    */
   public BaseAdapter createSplash(AdParams request, AdConfig2 config) {
      return null;
   }

   public BaseAdapter createInformationFlow(AdParams request, AdConfig2 config) {
      return null;
   }

   public BaseAdapter createRewardVideo(AdParams request, AdConfig2 config) {
      return null;
   }

   public BaseAdapter createFullScreenVideo(AdParams request, AdConfig2 config) {
      return null;
   }

   public BaseAdapter createInterstitial(AdParams request, AdConfig2 config) {
      return null;
   }

   public BaseAdapter createBanner(AdParams request, AdConfig2 config) {
      return null;
   }

   /**
    * Final, so the mapping from type to method and the null fallback cannot change in subclasses.
    * A null adType makes the enum switch throw a NullPointerException.
    */
   public final BaseAdapter create(AdParams request, AdConfig2 config) {
      BaseAdapter adapter = null;
      switch(request.adType) {
      case BANNER:
         adapter = this.createBanner(request, config);
         break;
      case SPLASH:
         adapter = this.createSplash(request, config);
         break;
      case INTERSTITIAL:
         adapter = this.createInterstitial(request, config);
         break;
      case REWARD_VIDEO:
         adapter = this.createRewardVideo(request, config);
         break;
      case INFORMATION_FLOW:
         adapter = this.createInformationFlow(request, config);
         break;
      case FULL_SCREEN_VIDEO:
         adapter = this.createFullScreenVideo(request, config);
      }

      // Without a specific adapter, the base one reports the ad type as unsupported.
      return adapter == null?new BaseAdapter(request, config):adapter;
   }
}
