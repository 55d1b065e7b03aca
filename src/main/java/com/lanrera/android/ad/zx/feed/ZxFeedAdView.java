/*
 * Picks the view type for one feed ad from the config's position code and, for some positions, the
 * ad's showType or video check, then writes it onto the config held by the base view. Positions
 * not listed keep the big picture type.
 */
package com.lanrera.android.ad.zx.feed;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewType;
import com.lanrera.android.ad.zx.core.BaseAdView;
import com.lanrera.android.ad.zx.resource.ApiAdResultBean;

public class ZxFeedAdView extends BaseAdView {


    ZxFeedAdView(IAdConfig adConfig, ApiAdResultBean.ApiFeedAdBean feedAdBean) {
        super(adConfig, feedAdBean);
        // showType may be null: each comparison calls equals on the literal, so a null value falls
        // to the non-horizontal branch instead of throwing.
        String showType = feedAdBean.showType;
        ZxAdViewType zxAdViewType = ZxAdViewType.AD_VIEW_BIG_PIC;
        // The position code must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (adConfig.getPositionCode()) {
            case ad_bookshelf_top_banner:
                zxAdViewType = "type_horizontal".equals(showType)
                        ? ZxAdViewType.AD_VIEW_BANNER_BIG_TEXT : ZxAdViewType.AD_VIEW_BANNER_BIG;
                break;
            case ad_float_widget:
                zxAdViewType = ZxAdViewType.AD_VIEW_FLOAT_WIDGET;
                break;
            case ad_task:
            case ad_task_reward:
                zxAdViewType = ZxAdViewType.AD_VIEW_FEED_DIALOG;
                break;
            case ad_float_dialog:
                zxAdViewType = "type_horizontal".equals(showType)
                        ? ZxAdViewType.AD_VIEW_BIG_PIC : ZxAdViewType.AD_VIEW_FLOAT_DIALOG_ZX;
                break;
            case interstitial:
            case chapter_end_interstitial:
            case permanent_free_feed_page:
            case permanent_free_feed:
                if (adConfig.isHorizontal()) {
                    zxAdViewType = "type_horizontal".equals(showType)
                            ? ZxAdViewType.AD_VIEW_SMALL_PIC : ZxAdViewType.AD_VIEW_SMALL_PIC_ZX;
                } else {
                    // Example: a vertical interstitial whose showType is "type_horizontal_zt" gets
                    // AD_VIEW_BIG_PIC_ZX, while any unmatched or null showType gets
                    // AD_VIEW_BIG_PIC_VERTICAL.
                    zxAdViewType = "type_horizontal".equals(showType)
                            ? ZxAdViewType.AD_VIEW_BIG_PIC
                            : "type_horizontal_zt".equals(showType)
                            ? ZxAdViewType.AD_VIEW_BIG_PIC_ZX
                            : ZxAdViewType.AD_VIEW_BIG_PIC_VERTICAL;
                }
                break;
            case insertion_page_online:
            case insertion_page_local:
            case insertion_chapter_online:
            case insertion_chapter_local:
                // Insertion positions ignore showType and the horizontal flag; only the video
                // check decides between the video and picture layouts.
                zxAdViewType = isVideo(feedAdBean) ? ZxAdViewType.AD_VIEW_FEED_VIDEO : ZxAdViewType.AD_VIEW_FEED_PIC;
                break;
            case bookshelf_item:
                zxAdViewType = ZxAdViewType.AD_VIEW_FEED_BOOKSHELF_ITEM;
                break;
            default:
                break;
        }
        // This runs only after the super constructor returns, so anything the base constructor
        // reads from the config still holds the earlier type.
        mAdConfig.setAdViewType(zxAdViewType);
    }
}
