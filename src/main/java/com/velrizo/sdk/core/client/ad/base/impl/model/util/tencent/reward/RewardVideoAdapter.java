/*
 * Loads and shows a reward video through the RewardVideoAD library class and relays its events to
 * reporting and to the request's callback. requestAd builds the ad with a dynamic-proxy listener
 * whose ListenerProxy sends each library callback, by method name, to one handler here. onAdLoad
 * marks the ad loaded, and only after that can load() show it, at most once per adapter. Handlers
 * send AdReport steps, record AdTracker data in the shared trackingArgs array, and forward to the
 * callback only when it is a RewardListener.
 */
package com.velrizo.sdk.core.client.ad.base.impl.model.util.tencent.reward;

import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.velrizo.sdk.core.client.ad.base.AdSupport;
import com.velrizo.sdk.ad.api.AdCallback;
import com.velrizo.sdk.ad.api.data.DataSource;
import com.velrizo.sdk.ad.api.data.RewardListener;
import com.velrizo.sdk.core.client.ad.base.impl.model.util.tencent.RewardVideoReporter;
import com.velrizo.sdk.config.AdConfig2;
import com.velrizo.sdk.config.AdFailure;
import com.velrizo.sdk.config.AdParams;
import com.velrizo.sdk.config.AdReport;
import com.velrizo.sdk.config.AdTracker;
import com.velrizo.sdk.config.BaseAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdapter extends BaseAdapter implements DataSource {
   private RewardVideoAD rewardVideoAd;
   private boolean adLoaded = false;
   /**
    * Set by the first successful show in load() and never cleared, so a later requestAd on the
    * same adapter cannot show again.
    */
   private AtomicBoolean showRequested = new AtomicBoolean();
   /**
    * One array shared by the show, reward, completion and click handlers, so their tracking
    * records build on each other.
    */
   private Object[] trackingArgs = AdSupport.newTrackingArgs();

   public RewardVideoAdapter(AdParams request, AdConfig2 config) {
      super(request, config);
   }

   @Override
   public void load() {
      // All four checks must pass: the ad is loaded, it exists, the library says it has not been
      // shown, and this is the first show request. compareAndSet comes last so that a failed
      // earlier check does not use up the one allowed show.
      if(this.adLoaded && this.rewardVideoAd != null && !this.rewardVideoAd.hasShown() && this.showRequested.compareAndSet(false, true)) {
         // The reporter is attached to the ad and the show callback before showAD starts playback.
         RewardVideoReporter.report(this.rewardVideoAd, this.pipeline);
         this.rewardVideoAd.showAD();
      }

   }

   public void handleError(AdError error) {
      AdFailure failure = new AdFailure(error.getErrorCode(), error.getErrorMsg());
      (new AdReport(this.request, this.config)).step(0).failure(failure).send();
      // Every failure is reported, but the caller only hears of it after a load succeeded or when
      // the config is disabled. A load error on an enabled config stops at the report.
      if(this.adLoaded || !this.config.isEnabled()) {
         this.request.callback.onResult(failure);
      }

   }

   @Override
   public Map<String, Object> getParams() {
      return null;
   }

   @Override
   public Object getData() {
      return this.rewardVideoAd;
   }

   public void onAdLoad() {
      this.adLoaded = true;
      (new AdReport(this.request, this.config)).step(5).send();
      ArrayList<DataSource> list = new ArrayList<>();
      // The adapter itself is the single DataSource passed to onAdLoaded; its getData gives the
      // RewardVideoAD.
      list.add(this);
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onAdLoaded(list);
      }

   }

   public void onVideoCached() {
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onVideoCached();
      }

   }

   public void onAdShow() {
      AdTracker.track(this.request.activity, this.trackingArgs, this.request.adType);
      AdTracker.track(this.request.activity, this.config.getAppId(), this.config.getPosId());
      if(this.request.getTitle() != null) {
         AdTracker.track(this.request.activity, this.request.getTitle());
      }

      byte[] bytes = this.request.extras.getBytes();
      // Extra bytes are tracked only when the request has them.
      if(bytes != null) {
         AdTracker.track(this.request.activity, bytes);
      }

      AdTracker.trackBatch(this.trackingArgs, true, true);
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onAdShow();
      }

   }

   public void onAdExpose() {
      (new AdReport(this.request, this.config)).step(4).field(AdReport.ReportField.EXTRA_INFO, this.config.values.getString(AdConfig2.ConfigKey.DEFAULT_ID, "-1")).send();
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onAdExpose();
      }

   }

   public void onReward() {
      Log.e("XXX", "reward onReward");
      AdTracker.track(this.trackingArgs, 1);
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onReward();
      }

   }

   @Override
   public void requestAd() {
      // Mute defaults to true when no settings were given.
      boolean autoMute = this.request.settings != null?this.request.settings.getAutoMute():true;
      InvocationHandler handler = new RewardVideoAdapter.ListenerProxy();
      // Because the listener is a Proxy, every interface method, including ones the handler does
      // not name, goes through ListenerProxy.invoke.
      Object listener = Proxy.newProxyInstance(RewardVideoADListener.class.getClassLoader(), new Class[]{RewardVideoADListener.class}, handler);
      this.rewardVideoAd = new RewardVideoAD(this.request.context, this.config.idConfig.getString(AdConfig2.ConfigKey.APP_ID), this.config.idConfig.getString(AdConfig2.ConfigKey.POS_ID), (RewardVideoADListener)listener, autoMute);
      // Reset before loading so that neither load() nor handleError treats an earlier load as
      // current until onADLoad arrives again.
      this.adLoaded = false;
      (new AdReport(this.request, this.config)).step(6).send();
      this.rewardVideoAd.loadAD();
   }

   public void onAdClick() {
      AdReport report = (new AdReport(this.request, this.config));
      boolean track = report.track(this.config, null, 0L, this.trackingArgs);
      report.send();
      // The click reaches the callback only when track() returns true; the report is sent either
      // way.
      if(track) {
         AdCallback callback = this.request.callback;
         if(callback instanceof RewardListener) {
            ((RewardListener)callback).onAdClick();
         }

      }
   }

   public void onVideoComplete() {
      Log.e("xxx", "reward onVideoComplete");
      AdTracker.track(this.trackingArgs, 2);
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onVideoComplete();
      }

   }

   public void onAdClose() {
      (new AdReport(this.request, this.config)).step(2).send();
      AdCallback callback = this.request.callback;
      if(callback instanceof RewardListener) {
         ((RewardListener)callback).onAdClose();
      }

   }

   // Routes RewardVideoADListener callbacks to the adapter by method name.
   private class ListenerProxy implements InvocationHandler {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
         String name = method.getName();
         // Every path returns null. onADLoad skips both name branches and reaches onAdLoad at the
         // end, onVideoCached returns early, and any other name goes through the chain below;
         // names outside it are ignored.
         if(!"onADLoad".equals(name)) {
            if("onVideoCached".equals(name)) {
               RewardVideoAdapter.this.onVideoCached();
               return null;
            } else if(!"onADLoad".equals(name)) {
               if("onADShow".equals(name)) {
                  RewardVideoAdapter.this.onAdShow();
               } else if("onADExpose".equals(name)) {
                  RewardVideoAdapter.this.onAdExpose();
               } else if("onReward".equals(name)) {
                  RewardVideoAdapter.this.onReward();
               } else if("onADClick".equals(name)) {
                  RewardVideoAdapter.this.onAdClick();
               } else if("onVideoComplete".equals(name)) {
                  RewardVideoAdapter.this.onVideoComplete();
               } else if("onADClose".equals(name)) {
                  RewardVideoAdapter.this.onAdClose();
               } else if("onError".equals(name)) {
                  // onError's first argument is cast to AdError before handleError reads its code
                  // and message.
                  RewardVideoAdapter.this.handleError((AdError)args[0]);
               }
               return null;
            }
         }

         RewardVideoAdapter.this.onAdLoad();
         return null;
      }
   }
}
