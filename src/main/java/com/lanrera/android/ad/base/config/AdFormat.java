package com.lanrera.android.ad.base.config;

/**
 * 广告形式
 */
public enum AdFormat {
    /**
     * 信息流
     */
    FEED,
    /**
     * Banner
     */
    BANNER,
    /**
     * 应用开屏
     */
    SPLASH,
    /**
     * 视频
     */
    VIDEO,
    /**
     * 混合
     */
    MIX,

    /**
     * 插屏
     */
    INTERACTION,

    /**
     * 全屏视频
     */
    FULLSCREEN_VIDEO,

    /**
     * 浮窗
     */
    FLOAT,

    /**
     * 模板
     */
    TEMPLATE
}
