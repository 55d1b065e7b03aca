/*
 * Turns a generic ad config into a feed ad request that starts loading as soon as it is built.
 */
package com.lanrera.android.csj.feed;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdLoader;

public class CsjFeedLoader implements FeedAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // Throws ClassCastException unless config is a FeedAdConfig.
        return createRequest((FeedAdConfig) config);
    }

    public AdRequest createRequest(FeedAdConfig config) {
        return new CsjFeedRequest(config);
    }
}
