/*
 * Lists ad display styles, each carrying a string key in the public mType field.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

/**
 * 广告样式
 */
@Keep
public enum ZxAdViewType {

    AD_VIEW_BIG_PIC("ad_view_big_pic"),  //大图
    AD_VIEW_FEED_DIALOG("ad_view_feed_dialog"),      //广点通

    AD_VIEW_BIG_PIC_ZX("ad_view_big_pic_zx"),
    AD_VIEW_SMALL_PIC("ad_view_small_pic"),  //小图
    AD_VIEW_SMALL_PIC_ZX("ad_view_small_pic_zx"),

    AD_VIEW_BANNER_BIG("ad_view_banner_big"), //大图banner
    AD_VIEW_BANNER_BIG_TEXT("ad_view_banner_big_text"), //大图文字banner
    AD_VIEW_FLOAT_WIDGET("ad_view_float_widget"),  //悬浮小部件
    AD_VIEW_FLOAT_DIALOG_ZX("ad_view_float_dialog_zx"), //悬浮框导购
    AD_VIEW_VIDEO("ad_view_video"),
    AD_VIEW_VIDEO_FEED("ad_view_video_feed"),
    AD_VIEW_FULLSCREEN_VIDEO_FEED("ad_view_fullscreen_video_feed"),
    AD_VIEW_INTERACTION("ad_view_interaction"),
    AD_VIEW_SPLASH("ad_view_splash"),
    AD_VIEW_SPLASH_ZX("ad_view_splash_zx"),
    AD_VIEW_SPLASH_FLOAT_DIALOG("ad_view_splash_float_dialog"),
    AD_VIEW_BANNER_SMALL_CSJ("ad_view_banner_small_csj"), // 穿山甲banner
    AD_VIEW_BANNER_SMALL("ad_view_banner_small"),
    AD_VIEW_BANNER_SMALL_ZX("ad_view_banner_small_zx"),


    AD_VIEW_SPLASH_FLOAT_DIALOG_ZX("ad_view_splash_float_dialog_zx"),
    AD_VIEW_BIG_PIC_VERTICAL("ad_view_big_pic_vertical"),   //垂直大图
    AD_VIEW_FEED_PIC("ad_view_feed_pic"),
    AD_VIEW_FEED_VIDEO("ad_view_feed_video"),   //feed视频
    AD_VIEW_FEED_BANNER_CHOICENESS("ad_view_feed_banner_choiceness"),   //精选留存feed
    /**
     * This key is the same as the one for AD_VIEW_FEED_BANNER_CHOICENESS, so any code matching on
     * mType cannot tell these two apart, and a scan over values() meets the banner entry first.
     */
    AD_VIEW_FEED_ENTRY_CHOICENESS("ad_view_feed_banner_choiceness"),   //精选入口feed
    AD_VIEW_FEED_BOOKSHELF_ITEM("ad_view_feed_bookshelf_item"),   //书架书籍feed

    ;

    /**
     * Every other key is the constant name in lower case, for example AD_VIEW_BIG_PIC gives
     * ad_view_big_pic.
     */
    public String mType;

    ZxAdViewType(String type) {
        mType = type;
    }
}
