/*
 * Adapts an SDK UnifiedAd to the ZxAdViewCreator base class. It maps the ad into ZxViewAdData,
 * reports whether the ad is a video, and binds the rendered view to the SDK so exposure, click and
 * error events reach the AdListener. wrapperBaseView binds either the attached ad container or the
 * whole view. For video ads it then adds a UnifiedAdVideoView to the media container and forwards
 * play start and completion as stats events. The UnifiedAd travels inside ZxViewAdData as origin
 * data, which is how wrapperBaseView gets it back.
 */
package com.lanrera.android.ad.sl.feed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.video.UnifiedAdVideoListener;
import com.velrizo.sdk.ad.video.UnifiedAdVideoView;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeedViewCreator extends ZxAdViewCreator {

    /**
     * The UnifiedAd is handed to the base class as the raw ad data that later reaches
     * convert2ZXFeedAdData and isVideo.
     */
    public FeedViewCreator(IAdConfig config, UnifiedAd unifiedAd) {
        super(config, unifiedAd);
    }


    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object adData) {
        // Throws ClassCastException if the data is not a UnifiedAd.
        UnifiedAd unifiedAd = (UnifiedAd) adData;
        return convertAd(unifiedAd);
    }

    protected ZxViewAdData convertAd(UnifiedAd unifiedAd) {
        ZxViewAdData feedAdData = new ZxViewAdData();
        feedAdData.setTitle(unifiedAd.getTitle());
        // The image list holds exactly one entry, the ad's image URL.
        List<String> imageList = new ArrayList<>();
        imageList.add(unifiedAd.getImageUrl());
        feedAdData.setImageList(imageList);
        // The ad's icon URL is stored as the ad mark URL.
        feedAdData.setAdMarkUrl(unifiedAd.getIconUrl());
        feedAdData.setDesc(unifiedAd.getDesc());
        // Keeps the SDK object so wrapperBaseView can recover it with getOriginData.
        feedAdData.setOriginData(unifiedAd);
        return feedAdData;
    }

    @Override
    public boolean isVideo(Object ad) {
        return isVideoAd((UnifiedAd) ad);
    }

    public boolean isVideoAd(UnifiedAd successfulAd) {
        return successfulAd.isVideoAd();
    }

    @Override
    protected boolean customAdType() {
        return false;
    }

    @Override
    public boolean needAdCorner() {
        return false;
    }


    @Override
    protected View wrapperBaseView(View adview, ZxViewAdData feedAdData, AdListener adCallBack, Context context) {

        final UnifiedAd unifiedAd = (UnifiedAd) feedAdData.getOriginData();

        final View baseView;
        // If the container is attached to a parent, it is swapped in place for the view the SDK
        // returns from binding.
        final View oldRenderView = getAdContainer(adview);
        if (oldRenderView != null && oldRenderView.getParent() != null) {
            // Replace the container in its parent with the view returned by the SDK binding
            ViewGroup.LayoutParams layoutParams = oldRenderView.getLayoutParams();
            ViewGroup groupViewParent = (ViewGroup) oldRenderView.getParent();
            int indexOfChild = groupViewParent.indexOfChild(oldRenderView);
            // The container is removed before binding and the returned view is inserted at the
            // same index with the same layout params. For example, a container at index 2 is
            // replaced by the bound view at index 2.
            groupViewParent.removeViewInLayout(oldRenderView);
            View newRenderView = bindAd(oldRenderView, unifiedAd, adCallBack);
            // The outer view stays the base view here, because only the inner container was
            // replaced.
            baseView = adview;
            groupViewParent.addView(newRenderView, indexOfChild, layoutParams);
        } else {
            // With no attached container, the view the SDK returns for the whole ad view becomes
            // the base view.
            baseView = bindAd(adview, unifiedAd, adCallBack);
        }

        if (isVideoAd(unifiedAd)) {

            ViewGroup mediaContainerView = getMediaContainer(adview);

            // Without a media container the video is not bound and only the logging happens, but
            // the ad is still bound for clicks and exposure.
            if (mediaContainerView == null) {
                Log.e("ZxAdLogger", "onViewAdded: video ad container null!");
                return baseView;
            }

            // Each call creates a new video view and appends it to the media container.
            UnifiedAdVideoView videoView = new UnifiedAdVideoView(context);
            mediaContainerView.addView(videoView);
            bindVideoAd(videoView, unifiedAd, adCallBack);
        }

        return baseView;
    }

    private View bindAd(View adview, UnifiedAd unifiedAd, AdListener adlistener) {
        // The ad view is the only entry in the list passed to bindAdToView.
        List<View> downViewList = new ArrayList<>();
        downViewList.add(adview);
        // SDK events are forwarded to the listener; errors go through onAdRequestError with a null
        // request.
        View newRenderView = unifiedAd.bindAdToView(mAdConfig.getContext(), adview, null, downViewList, null, new UnifiedAd.AdEventListener() {
            @Override
            public void onAdExposed() {
                adlistener.onAdExposed();
            }

            @Override
            public void onAdClicked() {
                adlistener.onAdClicked();
            }

            @Override
            public void onAdError(AdError error) {
                adlistener.onAdRequestError(error.getCode(), error.getMessage(), null);
            }
        });
        // show runs right after every bind.
        unifiedAd.show();
        return newRenderView;
    }

    private void bindVideoAd(UnifiedAdVideoView videoView, UnifiedAd successfulAd, AdListener adlistener) {

        // Only play start and completion reach the listener, as the stats events
        // ad_video_play_start and ad_video_play_complete; errors are only logged and the other
        // callbacks do nothing.
        successfulAd.bindMediaAdToView(videoView, new UnifiedAdVideoListener() {
            @Override
            public void onVideoInit() {

            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady() {

            }

            @Override
            public void onVideoStart() {
                adlistener.onAdStats("ad_video_play_start", null);
            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoLoaded(int videoDuration) {

            }

            @Override
            public void onVideoError(AdError error) {
                Logger.d("ZxAdLogger", "onVideoError : " + error.getMessage());
            }

            @Override
            public void onVideoCompleted() {
                adlistener.onAdStats("ad_video_play_complete", null);
            }

            @Override
            public void onVideoStop() {

            }

            @Override
            public void onVideoClicked() {

            }
        });
    }
}
