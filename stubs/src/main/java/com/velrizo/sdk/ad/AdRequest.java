/*
 * Keeps the three listeners that AdClient.loadAd reads, plus activity and type; the other setters
 * drop their argument in this stub, so placement id, count, video options, load-only flags,
 * container, skip view and express listener change nothing.
 */
package com.velrizo.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.feedlist.ExpressAdListener;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.reward.RewardAdListener;
import com.velrizo.sdk.ad.splash.SplashAdListener;
import com.velrizo.sdk.ad.video.UnifiedVideoOptions;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public class AdRequest {
    final Activity activity;
    AdType type = AdType.UNKNOWN;
    UnifiedAdListener unifiedAdListener;
    RewardAdListener rewardListener;
    SplashAdListener splashAdListener;

    AdRequest(Builder builder) {
        activity = builder.activity;
        type = builder.type;
        unifiedAdListener = builder.unifiedAdListener;
        rewardListener = builder.rewardListener;
        splashAdListener = builder.splashAdListener;
    }

    public static class Builder {
        private final Activity activity;
        private AdType type = AdType.UNKNOWN;
        private UnifiedAdListener unifiedAdListener;
        private RewardAdListener rewardListener;
        private SplashAdListener splashAdListener;

        Builder(Activity activity) { this.activity = activity; }

        public Builder setPlacementId(String id) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setType(AdType type) { this.type = type; return this; }
        public Builder setUnifiedAdListener(UnifiedAdListener listener) { unifiedAdListener = listener; return this; }
        public Builder setVideoOptions(UnifiedVideoOptions options) { return this; }
        public Builder setRewardListener(RewardAdListener listener) { rewardListener = listener; return this; }
        public Builder setAdLoadOnly(boolean loadOnly) { return this; }
        public Builder setSplashAdContainer(ViewGroup container) { return this; }
        public Builder setSpalshLoadAdOnly(boolean loadOnly) { return this; }
        public Builder setSplashAdListener(SplashAdListener listener) { splashAdListener = listener; return this; }
        public Builder setSplashSkipView(View skipView) { return this; }
        public Builder setExpressAdListener(ExpressAdListener listener) { return this; }
        public AdRequest build() { return new AdRequest(this); }
    }
}
