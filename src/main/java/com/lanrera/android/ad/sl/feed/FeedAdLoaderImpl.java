/*
 * Turns a generic ad config into a feed ad request: load casts it to FeedAdConfig and
 * createRequest builds a FeedAdRequest, which starts loading in its constructor.
 */
package com.lanrera.android.ad.sl.feed;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdLoader;

public class FeedAdLoaderImpl implements FeedAdLoader {

    @Override
    public AdRequest load(IAdConfig config) {
        FeedAdConfig feedAdConfig = (FeedAdConfig)config;
        return createRequest(feedAdConfig);
    }

    public AdRequest createRequest(FeedAdConfig config) {
        return new FeedAdRequest(config);
    }
}
