/*
 * Names each place in the app that can ask for an ad, and converts each one to a config
 * PositionCode.
 */
package com.lanrera.android.ad.base;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.config.PositionCode;

/**
 * 广告位置
 * 广告请求时带参，上层自定义
 */
@SuppressWarnings("all")
@Keep
public enum ZxAdSlot {
    /**
     * convert2PositionCode switches on these constants by name, so a new one needs a matching case
     * there or it converts to null.
     */
    SPLASH,//开屏
    REWARD_VIDEO,//激励视频
    FEED,//信息流
    CHAPTER_END_FEED,//章末插屏
    CHAPTER_END,//章末
    CREDIT_EARN,//积分赚取
    READER_CREDIT_EARN, //阅读积分赚取
    GET_READ_TIME, //获取阅读时间
    FREE_FEED, //免广告插屏
    READER_BOTTOM_BANNER,//阅读器底部banner广告
    READER_BOTTOM_BANNER_LOCAL,//书本页底部wanner广告
    INSERTION_CHAPTER_LOCAL,//本地书插屏广告
    INSERTION_CHAPTER_ONLINE,//在线书籍阅读插屏广告
    INSERTION_PAGE_ONLINE,//在线书籍翻页广告
    INSERTION_PAGE_LOCAL,//本地书籍翻页权益
    PERMANENT_FREE_FEED, //章节结束时，feed广告永久免广告
    PERMANENT_FREE_FEED_PAGE, //章节结束时，书完结了去掉feed广告
    AD_TASK_REWARD, //广告任务激励视频奖励
    AD_TASK_READ, //阅读任务
    AD_TASK,
    AD_BOOKSHELF_TOP_BANNER, //书架顶部banner
    AD_FLOAT_WIDGET, //广告悬浮导购图标
    AD_FLOAT_DIALOG,  //悬浮框导购
    FULLSCREEN_VIDEO, //全屏视频
    /**
     * This maps to its own reader_pop_splash code, not to the one SPLASH uses.
     */
    READER_POP_SPLASH, //开屏
    AD_TASK_SPLASH,
    AD_TASK_READ_SPLASH,
    REWARD_VIDEO_TASK, //看视频领任务奖励
    CHOICENESS_ENTRY, //精选入口
    CHOICENESS_BANNER, //精选入口banner
    BOOKSHLEF_ITEM, //广告书籍
    ;

    /**
     * All 31 constants have a case, so the default null branch is reached only by a constant added
     * without one.
     */
    public PositionCode convert2PositionCode() {
        switch (this) {
            // Mappings are not always name-for-name: SPLASH gives first.
            case SPLASH:
                return PositionCode.first;
            case REWARD_VIDEO:
                return PositionCode.reward_video;
            // Feed slots map to interstitial codes: FEED gives interstitial.
            case FEED:
                return PositionCode.interstitial;
            case CHAPTER_END:
                return PositionCode.chapter_end;
            case CREDIT_EARN:
                return PositionCode.credit_earn;
            case READER_CREDIT_EARN:
                return PositionCode.reader_credit_earn;
            case GET_READ_TIME:
                return PositionCode.get_read_time;
            // In the same way, CHAPTER_END_FEED gives chapter_end_interstitial and FREE_FEED gives
            // free_interstitial.
            case CHAPTER_END_FEED:
                return PositionCode.chapter_end_interstitial;
            case FREE_FEED:
                return PositionCode.free_interstitial;
            case READER_BOTTOM_BANNER:
                return PositionCode.reader_bottom_banner;
            case PERMANENT_FREE_FEED:
                return PositionCode.permanent_free_feed;
            case AD_TASK_REWARD:
                return PositionCode.ad_task_reward;
            case AD_TASK:
                return PositionCode.ad_task;
            case AD_TASK_READ:
                return PositionCode.ad_task_read;
            case AD_BOOKSHELF_TOP_BANNER:
                return PositionCode.ad_bookshelf_top_banner;
            case AD_FLOAT_WIDGET:
                return PositionCode.ad_float_widget;
            case AD_FLOAT_DIALOG:
                return PositionCode.ad_float_dialog;
            case READER_BOTTOM_BANNER_LOCAL:
                return PositionCode.reader_bottom_banner_local;
            case INSERTION_CHAPTER_LOCAL:
                return PositionCode.insertion_chapter_local;
            case INSERTION_CHAPTER_ONLINE:
                return PositionCode.insertion_chapter_online;
            case INSERTION_PAGE_ONLINE:
                return PositionCode.insertion_page_online;
            case INSERTION_PAGE_LOCAL:
                return PositionCode.insertion_page_local;
            case PERMANENT_FREE_FEED_PAGE:
                return PositionCode.permanent_free_feed_page;
            case FULLSCREEN_VIDEO:
                return PositionCode.fullscreen_video;
            case READER_POP_SPLASH:
                return PositionCode.reader_pop_splash;
            case AD_TASK_SPLASH:
                return PositionCode.ad_task_splash;
            case AD_TASK_READ_SPLASH:
                return PositionCode.ad_task_read_splash;
            case REWARD_VIDEO_TASK:
                return PositionCode.reward_video_task;
            case CHOICENESS_ENTRY:
                return PositionCode.choiceness_entry;
            case CHOICENESS_BANNER:
                return PositionCode.choiceness_banner;
            // The enum constant and the PositionCode are spelled differently, so a search by one
            // name will not find the other.
            case BOOKSHLEF_ITEM:
                return PositionCode.bookshelf_item;
            // Callers receive null here and must handle it before using the result.
            default:
                return null;

        }
    }
}
