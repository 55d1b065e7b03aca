/*
 * Starts a native-unified ad load for a feed slot and returns the request that receives the SDK's
 * callbacks. It follows the same order as the banner loader: build the request, pass it as the
 * listener, set the video limits, call loadData, then record the stats. It also reads the ad
 * group's "gdtFullScreenVideo" attribute and passes the result to the request.
 */
package com.lanrera.android.ad.gdt.feed;

import android.app.Activity;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdLoader;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;
import com.lanrera.android.ad.base.stats.EventBean;

public class GdtFeedAdLoader implements FeedAdLoader {
    @Override
    public AdRequest load(IAdConfig config) {
        // The cast throws ClassCastException if the config is not a FeedAdConfig.
        return loadFeed((FeedAdConfig) config);
    }

    public AdRequest loadFeed(FeedAdConfig config) {

        String fullScreenVideoStr = config.getAdGroup().getAttr("gdtFullScreenVideo");
        // Only the exact string "true" turns this on; a missing attribute, "TRUE" or any other
        // value leaves it false.
        boolean fullScreenVideo = "true".equals(fullScreenVideoStr);

        final Activity activity = config.getActivity();
        final String adSlotId = config.getAdSlotId();
        GdtFeedAdRequest adRequest = new GdtFeedAdRequest(config, fullScreenVideo);


        NativeUnifiedAD ad = new NativeUnifiedAD(activity, adSlotId, adRequest);
        ad.setVideoPlayPolicy(2);
        ad.setVideoADContainerRender(1);
        ad.setMaxVideoDuration(60);
        ad.setMinVideoDuration(5);
        ad.loadData(config.getAdCount());
        notifyAdRequest(config);
        return adRequest;
    }

    /**
     * Records slot, requested count, material type and request time on the wrapper's EventBean,
     * then calls onAdRequest; the listener must be a ZXFeedAdListenerWrapper.
     */
    private void notifyAdRequest(FeedAdConfig config) {
        ZXFeedAdListenerWrapper listenerWrapper = (ZXFeedAdListenerWrapper) config.getListener();
        EventBean eventBean = listenerWrapper.getEventBean();
        eventBean.mAdSlotId = config.getAdSlotId();
        eventBean.mRequestAdCount = config.getAdCount();
        eventBean.adMaterialType = "pic_txt";
        eventBean.adSdkRequestTime = System.currentTimeMillis();
        listenerWrapper.onAdRequest();
    }

}
