/*
 * Names the ad positions in the app and maps each one to a ZxAdSlot through convert2AdSlot. The
 * constants carry no fields, so the whole mapping lives in one switch. Adding a position needs a
 * matching case there, or convert2AdSlot returns null for it. Several names differ from their
 * slot, such as interstitial positions that map to feed slots.
 */
package com.lanrera.android.ad.base.config;

import android.support.annotation.Keep;

import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.network.ServiceBean;

/**
 * 广告位代码
 * 描述广告位所处的具体位置
 */
@Keep
@ServiceBean
public enum PositionCode {

    /**
     * 启动界面
     */
    first,
    /**
     * 弹窗
     */
    interstitial,
    /**
     * 章节尾页
     */
    chapter_end_interstitial,
    /**
     * 激励视频
     */
    reward_video,
    /**
     * 章节尾页
     */
    chapter_end,
    /**
     * 积分赚取
     */
    credit_earn,
    /**
     * 阅读器积分赚取
     */
    reader_credit_earn,
    /**
     * 获取阅读时长
     */
    get_read_time,
    /**
     * 免费弹窗
     */
    free_interstitial,
    /**
     * 阅读器底部banner
     */
    reader_bottom_banner,
    /**
     * 阅读器底部banner，本地
     */
    reader_bottom_banner_local,
    /**
     * 阅读界面章节穿插，本地
     */
    insertion_chapter_local,
    /**
     * 阅读界面章节穿插，联网
     */
    insertion_chapter_online,
    /**
     * 阅读界面页面穿插，联网
     */
    insertion_page_online,
    /**
     * 阅读界面页面穿插，本地
     */
    insertion_page_local,
    /**
     * 阅读界面永久免广告穿插
     */
    permanent_free_feed,
    /**
     * 阅读界面永久免广告页面穿插
     */
    permanent_free_feed_page,
    /**
     * 赚积分任务模块，奖励
     */
    ad_task_reward,
    /**
     * 阅读赚积分任务模块
     */
    ad_task_read,
    /**
     * 赚积分任务模块
     */
    ad_task,
    /**
     * 书架顶部banner
     */
    ad_bookshelf_top_banner,
    /**
     * 浮窗广告
     */
    ad_float_widget,
    /**
     * 浮窗弹窗
     */
    ad_float_dialog,
    /**
     * 全屏视频
     */
    fullscreen_video,
    /**
     * 阅读弹窗开屏
     */
    reader_pop_splash,
    /**
     * 任务中心开屏
     */
    ad_task_splash,
    /**
     * 阅读任务开屏
     */
    ad_task_read_splash,
    /**
     * 任务激励视频
     */
    reward_video_task,
    /**
     * 精选入口
     */
    choiceness_entry,
    /**
     * 精选Banner
     */
    choiceness_banner,
    /**
     * 书架item的广告
     */
    bookshelf_item,
    /**
     * The lone semicolon ends the constant list so the method below can follow; the trailing comma
     * before it is allowed.
     */
    ;

    /**
     * Switches on this constant. All 31 current constants have a case, so the default branch is
     * reached only by a constant that has none.
     */
    public ZxAdSlot convert2AdSlot() {
        switch (this) {
            // The launch position maps to SPLASH; reader_pop_splash and the two task splash
            // positions each have their own slots below.
            case first:
                return ZxAdSlot.SPLASH;
            // Interstitial positions map to feed slots: interstitial to FEED, and likewise
            // chapter_end_interstitial and free_interstitial.
            case interstitial:
                return ZxAdSlot.FEED;
            case chapter_end_interstitial:
                return ZxAdSlot.CHAPTER_END_FEED;
            // reward_video and reward_video_task map to separate slots, REWARD_VIDEO and
            // REWARD_VIDEO_TASK.
            case reward_video:
                return ZxAdSlot.REWARD_VIDEO;
            case chapter_end:
                return ZxAdSlot.CHAPTER_END;
            case credit_earn:
                return ZxAdSlot.CREDIT_EARN;
            case reader_credit_earn:
                return ZxAdSlot.READER_CREDIT_EARN;
            case get_read_time:
                return ZxAdSlot.GET_READ_TIME;
            case free_interstitial:
                return ZxAdSlot.FREE_FEED;
            case reader_bottom_banner:
                return ZxAdSlot.READER_BOTTOM_BANNER;
            case permanent_free_feed:
                return ZxAdSlot.PERMANENT_FREE_FEED;
            case ad_task_reward:
                return ZxAdSlot.AD_TASK_REWARD;
            case ad_task:
                return ZxAdSlot.AD_TASK;
            case ad_task_read:
                return ZxAdSlot.AD_TASK_READ;
            case ad_bookshelf_top_banner:
                return ZxAdSlot.AD_BOOKSHELF_TOP_BANNER;
            case ad_float_widget:
                return ZxAdSlot.AD_FLOAT_WIDGET;
            case ad_float_dialog:
                return ZxAdSlot.AD_FLOAT_DIALOG;
            // Local and online variants each have their own slot, e.g. reader_bottom_banner_local
            // maps to READER_BOTTOM_BANNER_LOCAL.
            case reader_bottom_banner_local:
                return ZxAdSlot.READER_BOTTOM_BANNER_LOCAL;
            case permanent_free_feed_page:
                return ZxAdSlot.PERMANENT_FREE_FEED_PAGE;
            case fullscreen_video:
                return ZxAdSlot.FULLSCREEN_VIDEO;
            case reader_pop_splash:
                return ZxAdSlot.READER_POP_SPLASH;
            case ad_task_read_splash:
                return ZxAdSlot.AD_TASK_READ_SPLASH;
            case ad_task_splash:
                return ZxAdSlot.AD_TASK_SPLASH;
            case reward_video_task:
                return ZxAdSlot.REWARD_VIDEO_TASK;
            case insertion_chapter_local:
                return ZxAdSlot.INSERTION_CHAPTER_LOCAL;
            case insertion_chapter_online:
                return ZxAdSlot.INSERTION_CHAPTER_ONLINE;
            case insertion_page_local:
                return ZxAdSlot.INSERTION_PAGE_LOCAL;
            case insertion_page_online:
                return ZxAdSlot.INSERTION_PAGE_ONLINE;
            case choiceness_entry:
                return ZxAdSlot.CHOICENESS_ENTRY;
            case choiceness_banner:
                return ZxAdSlot.CHOICENESS_BANNER;
            case bookshelf_item:
                return ZxAdSlot.BOOKSHLEF_ITEM;
            // Falls through to return null, so callers get null for any constant without a case.
            default:
                break;
        }
        return null;
    }
}
