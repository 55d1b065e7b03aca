/*
 * Enumerates ad kinds, each carrying a fixed integer code that getCode returns. Codes run 0 to 5
 * and then 7, so no constant has code 6.
 */
package com.velrizo.sdk.ad.api;

/**
 * 广告类型
 */
public enum AdType2 {

    /**
     * 未知广告
     */
    UNKNOWN(0),
    /**
     * 横幅
     */
    BANNER(1),
    /**
     * 开屏
     */
    SPLASH(2),
    /**
     * 插屏
     */
    INTERSTITIAL(3),
    /**
     * 信息流
     */
    INFORMATION_FLOW(4),
    /**
     * 激励视频
     */
    REWARD_VIDEO(5),
    /**
     * 全屏视频
     */
    FULL_SCREEN_VIDEO(7),
    ;

    private final int code;

    AdType2(int value) {
        this.code = value;
    }

    /**
     * Returns a copy of the constants in declaration order, so a caller can change the array
     * without touching any other caller's copy.
     */
    public static AdType2[] getAllTypes() {
        return AdType2.values().clone();
    }

    /**
     * 获取当前对象对应的代码
     */
    public int getCode() {
        return code;
    }
}
