/*
 * Adapts a native-unified ad to the shared ZxAdViewCreator pipeline. It converts the ad to
 * ZxViewAdData, picks an ad view type from the config's position code, and wraps the base view in
 * a NativeAdContainer that the ad is then bound to. For video ads it also adds a MediaView into
 * the base view's media container and binds the video to it. The type choice writes onto the
 * config that callers share.
 */
package com.lanrera.android.ad.gdt.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.ad.gdt.GdtMediaListener;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdtFeedAdViewCreator extends ZxAdViewCreator {

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object adData) {
        return convertToViewAdData((NativeUnifiedADData) adData);
    }

    @Override
    public boolean isVideo(Object adData) {
        return isVideoAd((NativeUnifiedADData) adData);
    }

    public GdtFeedAdViewCreator(IAdConfig config, NativeUnifiedADData adData, boolean fullScreenVideo) {
        super(config, adData);
        // type stays null for unlisted positions and for non-video ads in the first group, and
        // then the config's current type is left alone. For example, an interstitial video with
        // fullScreenVideo true gets AD_VIEW_FULLSCREEN_VIDEO_FEED, while an interstitial image ad
        // keeps its existing type.
        ZxAdViewType type = null;
        switch (config.getPositionCode()) {
            case interstitial://插页广告
            case chapter_end_interstitial://章末插页
            case permanent_free_feed://永久免广详情feed
            case permanent_free_feed_page://永久免广页末feed
                if (isVideoAd(adData)) {
                    if (fullScreenVideo) {
                        type = ZxAdViewType.AD_VIEW_FULLSCREEN_VIDEO_FEED;
                    } else {
                        type = ZxAdViewType.AD_VIEW_VIDEO_FEED;
                    }
                }
                break;
            case insertion_chapter_local:
            case insertion_page_local://本地插入feed
            case insertion_chapter_online:
            case insertion_page_online://在线插入feed
                if (isVideoAd(adData)) {
                    type = ZxAdViewType.AD_VIEW_FEED_VIDEO;
                } else {
                    type = ZxAdViewType.AD_VIEW_FEED_PIC;
                }
                break;
            // Bookshelf items get the same type whether or not the ad is a video.
            case bookshelf_item://书架feed
                type = ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM;
                break;

        }
        if (type != null) {
            config.setAdViewType(type);
        }
    }

    /**
     * Pattern type 2 is the only value treated as video; any other value takes the image paths.
     */
    public boolean isVideoAd(NativeUnifiedADData adData) {
        return adData.getAdPatternType() == 2;
    }

    protected ZxViewAdData convertToViewAdData(NativeUnifiedADData adData) {
        ZxViewAdData data = new ZxViewAdData();
        data.setTitle(adData.getTitle());
        data.setDesc(adData.getDesc());
        List<String> imgList = adData.getImgList();
        // A null or empty image list falls back to a one-element list holding getImgUrl().
        if (imgList == null || imgList.isEmpty()) {
            data.setImageList(Collections.singletonList(adData.getImgUrl()));
        } else {
            data.setImageList(adData.getImgList());
        }

        // The original ad is stored so that wrapperBaseView can get it back for binding.
        data.setOriginData(adData);
        return data;
    }

    @Override
    protected View wrapperBaseView(View baseView, ZxViewAdData adData, AdListener listener, Context context) {
        NativeUnifiedADData gdtData = (NativeUnifiedADData) adData.getOriginData();
        NativeAdContainer nativeAdContainer = new NativeAdContainer(context);
        // If the base view has an ad container that is attached to a parent, the NativeAdContainer
        // is put in its place at the same index with the same layout params, and the base view
        // stays the root. Otherwise the whole base view goes inside the NativeAdContainer, which
        // becomes the returned root.
        View adContainer = getAdContainer(baseView);
        View resultView;
        if (adContainer != null && adContainer.getParent() != null) {
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            int index = parent.indexOfChild(adContainer);
            // removeViewInLayout removes the view without asking for a layout pass; the addView
            // that follows asks for one.
            parent.removeViewInLayout(adContainer);
            parent.addView(nativeAdContainer, index, layoutParams);
            nativeAdContainer.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            resultView = baseView;
        } else {
            nativeAdContainer.addView(baseView);
            //找不到容器，需要把nativeAdContainer作为根视图
            resultView = nativeAdContainer;
        }

        // The ad is bound before the video check, so a video ad with no media container still has
        // its container bound.
        bindAdToContainer(nativeAdContainer, gdtData, listener);

        if (isVideoAd(gdtData)) {
            ViewGroup mediaContainer = getMediaContainer(baseView);
            // If no media container is found, the video is not bound and the bound container view
            // is returned anyway.
            if (mediaContainer == null) {
                Logger.e("ZxAdLogger", "onViewAdded: video ad container null!");
                return resultView;
            }

            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(0)
                    .build();

            MediaView mediaView = new MediaView(context);
            mediaContainer.addView(mediaView);
            // Video events reach the same AdListener through GdtMediaListener.
            gdtData.bindMediaView(mediaView, videoOption, new GdtMediaListener(listener));
        }

        return resultView;
    }

    protected void bindAdToContainer(NativeAdContainer adContainer, NativeUnifiedADData adData, AdListener listener) {
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adContainer);
        // The clickable views are the container and its first child; that child is the moved ad
        // container or the whole base view, depending on which branch wrapperBaseView took.
        clickableViews.add(adContainer.getChildAt(0));
        adData.bindAdToView(adContainer.getContext(), adContainer, null, clickableViews);
    }

    /**
     * The banner subclass overrides this to return true.
     */
    @Override
    protected boolean customAdType() {
        return false;
    }

    @Override
    public boolean needAdCorner() {
        return false;
    }

}
