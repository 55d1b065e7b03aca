/*
 * Loads feed ads by casting the generic config to a FeedAdConfig and returning a new feed request
 * built from it; any other config class makes the cast throw ClassCastException.
 */
package com.lanrera.android.ad.zx.feed;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdLoader;

public class ZxFeedAdLoader implements FeedAdLoader {

    @Override
    public AdRequest load(IAdConfig iAdConfig) {
        return createRequest((FeedAdConfig) iAdConfig);
    }

    public AdRequest createRequest(FeedAdConfig adConfig) {
        return new ZxFeedAdRequest(adConfig);
    }
}
