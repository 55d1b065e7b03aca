package com.bytedance.sdk.openadsdk;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public interface TTFeedAd extends TTNativeAd {
    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);
        void onVideoError(int errorCode, int extraCode);
        void onVideoAdStartPlay(TTFeedAd ad);
        void onVideoAdPaused(TTFeedAd ad);
        void onVideoAdContinuePlay(TTFeedAd ad);
        void onVideoAdComplete(TTFeedAd ad);
        void onProgressUpdate(long current, long duration);
    }

    int getImageMode();
    TTImage getVideoCoverImage();
    void setVideoAdListener(VideoAdListener listener);
}
