/*
 * Adapts one SDK feed ad to the shared view-creator base. The constructor picks a view type from
 * the config's position code and the ad's image mode, then stores it on the config. The overrides
 * let the base class convert the ad to ZxViewAdData, test it for video and bind its data. For the
 * bookshelf item type, wrapperBaseView also mounts the SDK's own video view or binds interaction
 * itself. bindInteraction registers the container with the SDK and forwards creative clicks, the
 * first show, and video start and completion to the AdListener.
 */
package com.lanrera.android.csj.feed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.base.ZxViewAdData;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class CsjFeedViewCreator extends ZxAdViewCreator {
    @Override
    protected void bindData(View view, Object adObj, AdListener adListener) {
        bindInteraction(view, (TTFeedAd) adObj, adListener);
    }

    @Override
    public ZxViewAdData convert2ZXFeedAdData(Object feedObj) {
        return convertToAdData((TTFeedAd) feedObj);
    }

    @Override
    public boolean isVideo(Object adObj) {
        return isVideoAd((TTFeedAd) adObj);
    }

    /**
     * The view type is written to the config only after super returns, so the base constructor
     * sees whatever type the config held before. Any position code not listed keeps the big
     * picture default.
     */
    CsjFeedViewCreator(IAdConfig adConfig, TTFeedAd ttFeedAd) {
        super(adConfig, ttFeedAd);
        int adImageMod = ttFeedAd.getImageMode();
        ZxAdViewType type = ZxAdViewType.AD_VIEW_BIG_PIC;
        // This is a switch on an enum value, so a null position code throws NullPointerException
        // before any type is chosen.
        switch (adConfig.getPositionCode()) {
            case interstitial:
            case permanent_free_feed_page:
            case permanent_free_feed:
            case chapter_end_interstitial:
                // For a video ad at interstitial the type becomes AD_VIEW_VIDEO_FEED and the
                // shared event bean is marked video. A picture ad with isHorizontal true gives
                // AD_VIEW_SMALL_PIC; with it false, AD_VIEW_BIG_PIC.
                if (adImageMod == TTAdConstant.IMAGE_MODE_VIDEO) {
                    adConfig.getEventBean().adMaterialType = "video";
                    type = ZxAdViewType.AD_VIEW_VIDEO_FEED;
                } else {
                    type = adConfig.isHorizontal() ? ZxAdViewType.AD_VIEW_SMALL_PIC : ZxAdViewType.AD_VIEW_BIG_PIC;
                }
                break;
            // Task and float dialog positions use the standalone video type for video ads and the
            // dialog layout otherwise.
            case ad_task:
            case ad_task_reward:
            case ad_float_dialog:
                if (adImageMod == TTAdConstant.IMAGE_MODE_VIDEO) {
                    adConfig.getEventBean().adMaterialType = "video";
                    type = ZxAdViewType.AD_VIEW_VIDEO;
                } else {
                    type = ZxAdViewType.AD_VIEW_FEED_DIALOG;
                }
                break;
            // Insertion positions only choose between video and picture feed layouts. Unlike the
            // two groups above, they leave adMaterialType unchanged.
            case insertion_chapter_local:
            case insertion_chapter_online:
            case insertion_page_online:
            case insertion_page_local:
                type = adImageMod == TTAdConstant.IMAGE_MODE_VIDEO ? ZxAdViewType.AD_VIEW_FEED_VIDEO : ZxAdViewType.AD_VIEW_FEED_PIC;
                break;
            // Bookshelf item and top banner ignore the image mode here. Video handling for the
            // bookshelf item happens later, in isVideoAd and wrapperBaseView.
            case bookshelf_item:
                type = ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM;
                break;
            case ad_bookshelf_top_banner:
                type = ZxAdViewType.AD_VIEW_BANNER_BIG_TEXT;
                break;
            default:
                break;
        }
        adConfig.setAdViewType(type);
    }


    /**
     * Bookshelf items decide video purely from the SDK image mode, and every other type defers to
     * the base rule. The base rule is reached through super.isVideo, because the isVideo override
     * routes back into this method and would recurse without end.
     */
    public boolean isVideoAd(TTFeedAd ttFeedAd) {
        if (mAdConfig != null && mAdConfig.getAdViewType() == ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM) {
            return ttFeedAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO;
        }
        return super.isVideo(ttFeedAd);
    }

    /**
     * A video ad contributes only its cover image URL, and only when that URL is non-empty. Other
     * ads contribute every non-null image that reports isValid, in list order.
     */
    public ZxViewAdData convertToAdData(TTFeedAd feedAd) {
        ZxViewAdData data = new ZxViewAdData();
        data.setTitle(feedAd.getTitle());
        data.setDesc(feedAd.getDescription());

        int imageMod = feedAd.getImageMode();
        if (imageMod == TTAdConstant.IMAGE_MODE_VIDEO) {
            TTImage videoCoverImage = feedAd.getVideoCoverImage();

            if (videoCoverImage != null && !TextUtils.isEmpty(videoCoverImage.getImageUrl())) {
                List<String> images = new ArrayList<>();
                images.add(videoCoverImage.getImageUrl());
                data.setImageList(images);
            }
        } else {
            List<TTImage> imageList = feedAd.getImageList();
            // With no usable images, a video ad and a picture ad with a null or empty list leave
            // the image list unset. A picture ad whose images are all invalid still gets an empty
            // list.
            if (imageList != null && !imageList.isEmpty()) {
                List<String> images = new ArrayList<>();
                for (int i = 0; i < imageList.size(); i++) {
                    TTImage image = imageList.get(i);
                    if (image != null && image.isValid()) {
                        images.add(image.getImageUrl());
                    }
                }
                data.setImageList(images);
            }
        }

        // The raw ad is kept as origin data so wrapperBaseView can cast it back, and the SDK's ad
        // view is kept so a video can be mounted.
        data.setOriginData(feedAd);
        data.setAdView(feedAd.getAdView());
        return data;
    }

    @Override
    protected View wrapperBaseView(View base, ZxViewAdData adData, AdListener adListener, Context context) {
        // Only bookshelf items get extra work here; every other type goes straight to the base
        // wrapper.
        if (mAdConfig.getAdViewType() == ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM) {
            TTFeedAd ttFeedAd = (TTFeedAd) adData.getOriginData();
            if (isVideoAd(ttFeedAd)) {
                ViewGroup mediaContainer = getMediaContainer(base);
                if (mediaContainer != null) {
                    View originVideoView = adData.getAdView();
                    // The SDK view is added only if it has no parent, because Android refuses to
                    // add a view that is already attached elsewhere. If it is attached, the
                    // container keeps its current children.
                    if (originVideoView != null && originVideoView.getParent() == null) {
                        mediaContainer.removeAllViews();
                        mediaContainer.addView(originVideoView);
                    }
                }
            } else {
                // Non-video bookshelf items bind clicks on the base view here, before the base
                // wrapper runs.
                bindInteraction(base, ttFeedAd, adListener);
            }
        }

        return super.wrapperBaseView(base, adData, adListener, context);
    }


    /**
     * The same container is passed as both the click view and the creative view. The cast requires
     * the container to be a ViewGroup. Because onAdClicked only logs, adListener.onAdClicked is
     * reached only through onAdCreativeClick.
     */
    protected void bindInteraction(View adContainer, TTFeedAd adData, AdListener adListener) {
        List<View> clickViewsList = new ArrayList<>();
        clickViewsList.add(adContainer);
        List<View> creativeViewList = new ArrayList<>();
        //如果需要点击图文区域也能进行下载或者拨打电话动作，请将图文区域的view传入
        creativeViewList.add(adContainer);
        adData.registerViewForInteraction(((ViewGroup) adContainer), clickViewsList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            // Each binding gets its own flag, so onAdExposed fires at most once per binding even
            // if the SDK reports several shows.
            private boolean exposed;

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                Logger.d("ZxAdLogger", "call ad click");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    Logger.d("ZxAdLogger", "广告" + ad.getTitle() + "的创意按钮被点击");
                }
                adListener.onAdClicked();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (!exposed) {
                    exposed = true;
                    adListener.onAdExposed();
                }
            }
        });
        //设置当前视频广告的播放回调
        adData.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                // Only the start and the completion of video play are forwarded as stats events;
                // the other video callbacks do nothing.
                adListener.onAdStats("ad_video_play_start", null);
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                adListener.onAdStats("ad_video_play_complete", null);

            }

            @Override
            public void onProgressUpdate(long current, long duration) {
            }
        });

        // Download ads get an Activity for the app download flow, and only when the config's
        // context is an Activity; otherwise nothing is set.
        if (adData.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            //绑定下载类型的广告
            if (mAdConfig.getContext() instanceof Activity) {
                Activity activity = (Activity) mAdConfig.getContext();
                adData.setActivityForDownloadApp(activity);
            }
        }
    }


}
