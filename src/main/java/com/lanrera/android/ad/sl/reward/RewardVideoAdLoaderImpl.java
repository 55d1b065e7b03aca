/*
 * Turns a generic ad config into a reward video request: load casts it to RewardVideoAdConfig, and
 * createRequest builds a RewardVideoAdRequest, whose constructor starts the load.
 */
package com.lanrera.android.ad.sl.reward;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

public class RewardVideoAdLoaderImpl implements RewardVideoAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        RewardVideoAdConfig rewardVideoAdConfig = (RewardVideoAdConfig) config;
        return createRequest(rewardVideoAdConfig);
    }

    public AdRequest createRequest(RewardVideoAdConfig rewardVideoAdConfig) {
        return new RewardVideoAdRequest(rewardVideoAdConfig);
    }
}
