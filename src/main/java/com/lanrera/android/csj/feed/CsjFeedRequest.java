/*
 * Sends one asynchronous feed ad request to the ad SDK from the constructor, and the same object
 * acts as the SDK's callback. The constructor fills the listener's event bean and signals
 * onAdRequest. The SDK later calls onError or onFeedAdLoad, which stamp the response time and
 * report to the same listener; onFeedAdLoad also builds one view per returned ad through
 * CsjFeedViewCreator. Once release clears the listener, both callbacks return without reporting
 * anything.
 */
package com.lanrera.android.csj.feed;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;

import java.util.ArrayList;
import java.util.List;

public class CsjFeedRequest implements TTAdNative.FeedAdListener, AdRequest {
    private ZXFeedAdListenerWrapper listener;
    private FeedAdConfig config;

    CsjFeedRequest(FeedAdConfig feedConfig) {
        config = feedConfig;

        String adSlotId = feedConfig.getAdSlotId();
        //创建Ad请求的参数AdSlot, 具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adSlotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(feedConfig.getAdCount())
                .build();

        //调用feed广告异步请求接口
        TTAdSdk.getAdManager().createAdNative(feedConfig.getActivity()).loadFeedAd(adSlot, this);
        // The cast fails with ClassCastException if the config's listener is of another type. A
        // null listener leaves the load running with no event data and no reporting.
        listener = (ZXFeedAdListenerWrapper) feedConfig.getListener();
        if (listener != null) {
            listener.getEventBean().mAdSlotId = adSlotId;
            listener.getEventBean().mRequestAdCount = feedConfig.getAdCount();
            listener.getEventBean().adSdkRequestTime = System.currentTimeMillis();
            listener.getEventBean().adMaterialType = "pic_txt";
            listener.onAdRequest();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        listener.onAdRequestError(code, message, this);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        if (listener == null) {
            return;
        }
        listener.getEventBean().adSdkResponseTime = System.currentTimeMillis();
        // Records how many ads actually came back, so it can be compared with mRequestAdCount set
        // when the request was made.
        listener.getEventBean().mRequestSuccessAdCount = list.size();
        listener.onAdRequestSuccess(this);

        // Views are built only after success is reported. An empty result still produces
        // onAdViewCreated, with an empty view list.
        List<View> viewList = createViews(list);
        listener.onAdViewCreated(viewList, this);
    }


    private List<View> createViews(List<TTFeedAd> list) {
        List<View> viewList = new ArrayList<>();
        // Null or empty input gives an empty list, never null, and each ad maps to exactly one
        // view in input order.
        if (list != null && !list.isEmpty()) {
            for (TTFeedAd ttFeedAd : list) {
                viewList.add(new CsjFeedViewCreator(config, ttFeedAd).getView());
            }
        }
        return viewList;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void release() {
        // Only detaches the listener; nothing is cancelled in the SDK.
        listener = null;
    }

    @Override
    public void setTheme(boolean isDark) {

    }
}
