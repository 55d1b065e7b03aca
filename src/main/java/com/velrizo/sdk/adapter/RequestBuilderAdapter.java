/*
 * Implements the public request builder by forwarding each setting to a core
 * AdViewBuilder.Builder, often through a differently named core setter, and by wrapping public
 * listeners in core callbacks. Results are converted when they arrive: reward data sources become
 * RewardAdAdapter, splash banners become SplashAdAdapter, and renderers become UnifiedAdAdapter.
 * The adLoadOnly flag is shared by the setters and the reward and splash callbacks, and it decides
 * whether the first loaded item is shown right after onAdLoaded.
 */
package com.velrizo.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.AdRequest;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.api.AdInfo;
import com.velrizo.sdk.ad.api.AdType2;
import com.velrizo.sdk.ad.api.AdViewBuilder;
import com.velrizo.sdk.ad.api.banner.BannerView2;
import com.velrizo.sdk.ad.api.data.DataSource;
import com.velrizo.sdk.ad.api.data.RewardListener;
import com.velrizo.sdk.ad.api.view.AdListHolder;
import com.velrizo.sdk.ad.api.view.AdRenderer;
import com.velrizo.sdk.ad.feedlist.ExpressAdListener;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.reward.RewardAd;
import com.velrizo.sdk.ad.reward.RewardAdListener;
import com.velrizo.sdk.ad.splash.SplashAd;
import com.velrizo.sdk.ad.splash.SplashAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;
import com.velrizo.sdk.ad.api.settings.AdSettings;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilderAdapter implements AdRequest.Builder {
  /**
   * The callbacks read this field when results arrive, not when the listener is set, so the
   * load-only setters and the listener setters can be called in any order before loading.
   */
  private boolean adLoadOnly = false;
  AdViewBuilder.Builder core;

  public RequestBuilderAdapter(AdViewBuilder.Builder core) {
    this.core = core;
  }

  @Override
  public AdRequest build() {
    // The core build result is wrapped so AdLoaderAdapter.load can later cast and unwrap it.
    return new AdRequestAdapter(this.core.build());
  }

  @Override
  public AdRequest.Builder setAdCount(final int adCount) {
    // The ad count is carried by the core's width setter.
    this.core.setWidth(adCount);
    return this;
  }

  @Override
  public AdRequest.Builder setAdLoadOnly(boolean isAdOnly) {
    this.adLoadOnly = isAdOnly;
    // The same value also reaches the core through setVisible; the reward and splash callbacks
    // check the local copy.
    this.core.setVisible(isAdOnly);
    return this;
  }

  @Override
  public AdRequest.Builder setExpressAdListener(ExpressAdListener expressAdListener) {
    //unsupported
    return this;
  }

  @Override
  public AdRequest.Builder setPlacementId(String placementId) {
    // The placement id is carried by the core's title setter.
    this.core.setTitle(placementId);
    return this;
  }

  @Override
  public AdRequest.Builder setRewardListener(final RewardAdListener listener) {
    // Each core reward event is forwarded to the matching listener method; onStart has no public
    // counterpart and is dropped.
    this.core.setRewardListener(new RewardListener() {
      @Override
      public void onStart() {

      }

      @Override
      public void onClicked() {
        listener.onAdClicked();
      }

      @Override
      public void onExposed() {
        listener.onAdExposed();
      }

      @Override
      public void onShow() {
        listener.onAdShow();
      }

      @Override
      public void onReward() {
        listener.onReward();
      }

      @Override
      public void onVideoComplete() {
        listener.onVideoComplete();
      }

      @Override
      public void onDismissed() {
        listener.onAdDismissed();
      }

      @Override
      public void onError(AdInfo info) {
        listener.onAdError(new ErrorAdapter(info));
      }

      @Override
      public void onLoaded(List<DataSource> dataSourceList) {
        // Every data source is wrapped, and an empty list is still passed on, so onAdLoaded is
        // called on each load result.
        List<RewardAd> data = new ArrayList<RewardAd>();
        for (DataSource d : dataSourceList) {
          data.add(new RewardAdAdapter(d));
        }
        listener.onAdLoaded(data);
        // Unless load-only is set, the first source is shown right after the listener has seen the
        // list; with three sources and adLoadOnly false, only index 0 is loaded.
        if (!adLoadOnly && dataSourceList.size() > 0) {
          dataSourceList.get(0).load();
        }
      }
    });
    return this;
  }

  @Override
  public AdRequest.Builder setSpalshLoadAdOnly(boolean isLoadAdOnly) {
    // This has the same effect as setAdLoadOnly; both write one flag, so the later call of either
    // wins.
    this.adLoadOnly = isLoadAdOnly;
    this.core.setVisible(isLoadAdOnly);
    return this;
  }

  @Override
  public AdRequest.Builder setSplashAdContainer(ViewGroup container) {
    this.core.setContainer(container);
    return this;
  }

  @Override
  public AdRequest.Builder setSplashAdListener(final SplashAdListener listener) {
    // Core banner callbacks map by position, not by name: show reports dismissal, setDelay a tick,
    // hide a click and refresh an exposure.
    this.core.setSplashListener(new com.velrizo.sdk.ad.api.banner.BannerCallback() {
      @Override
      public void show() {
        listener.onAdDismissed();
      }

      @Override
      public void setDelay(long duration) {
        listener.onAdTick(duration);
      }

      @Override
      public void onError(AdInfo info) {
        listener.onAdError(new ErrorAdapter(info));
      }

      @Override
      public void setBanners(List<BannerView2> banners) {
        List<SplashAd> data = new ArrayList<SplashAd>();
        for (BannerView2 item : banners) {
          data.add(new SplashAdAdapter(item));
        }
        listener.onAdLoaded(data);
        // The first banner is shown through detach, the same call SplashAdAdapter.show makes,
        // unless load-only is set.
        if (!adLoadOnly && banners.size() > 0) {
          banners.get(0).detach();
        }
      }

      @Override
      public void hide() {
        listener.onAdClicked();
      }

      @Override
      public void refresh() {
        listener.onAdExposed();
      }
    });
    return this;
  }

  @Override
  public AdRequest.Builder setSplashSkipView(View skipContainer) {
    this.core.setContentView(skipContainer);
    return this;
  }

  @Override
  public AdRequest.Builder setType(AdType type) {
    // A null type throws NullPointerException from the switch.
    switch (type) {
      case SPLASH:
        this.core.setAdType(AdType2.SPLASH);
        break;
      case UNKNOWN:
        this.core.setAdType(AdType2.UNKNOWN);
        break;
      case BANNER:
        this.core.setAdType(AdType2.BANNER);
        break;
      case REWARD_VIDEO:
        this.core.setAdType(AdType2.REWARD_VIDEO);
        break;
      case INTERSTITIAL:
        this.core.setAdType(AdType2.INTERSTITIAL);
        break;
      case INFORMATION_FLOW:
        this.core.setAdType(AdType2.INFORMATION_FLOW);
        break;
      case FULL_SCREEN_VIDEO:
        this.core.setAdType(AdType2.FULL_SCREEN_VIDEO);
        break;
    }
    return this;
  }

  @Override
  public AdRequest.Builder setUnifiedAdListener(final UnifiedAdListener listener) {
    // Renderers are only wrapped and handed over; nothing is shown automatically, so adLoadOnly
    // does not apply here.
    this.core.setUnifiedListener(new AdListHolder() {

      @Override
      public void onError(AdInfo info) {
        listener.onAdError(new ErrorAdapter(info));
      }

      @Override
      public void setRenderers(List<AdRenderer> list) {
        List<UnifiedAd> data = new ArrayList<UnifiedAd>();
        for (AdRenderer item : list) {
          data.add(new UnifiedAdAdapter(item));
        }
        listener.onAdLoaded(data);
      }
    });
    return this;
  }

  @Override
  public AdRequest.Builder setVideoOptions(UnifiedVideoOptions options) {
    // The options object is dereferenced at once, so it must be non-null.
    AdSettings.Builder settingBuilder = new AdSettings.Builder();
    settingBuilder.setAutoMute(options.isAutoPlayMuted());
    settingBuilder.setAutoPlayMode(options.getAutoPlayPolicy());
    settingBuilder.setMute(options.isDetailPageMuted());
    settingBuilder.setPauseOnTap(options.isEnableUserControl());
    settingBuilder.setShowCover(options.isNeedCoverImage());
    settingBuilder.setShowProgress(options.isNeedProgressBar());
    this.core.setVideoOptions(settingBuilder.build());
    return this;
  }
}
