/*
 * Declares the contract for building an ad view. The nested Builder gathers sizing, the content
 * view and container, the event callback, the ad type, playback settings, a title and visibility
 * through chainable setters, and build returns the finished AdViewBuilder.
 */
package com.velrizo.sdk.ad.api;

import android.view.View;
import android.view.ViewGroup;

import com.velrizo.sdk.ad.api.settings.AdSettings;

public interface AdViewBuilder {

    /**
     * Each setter returns a Builder so calls can be chained before build; the interface fixes no
     * order among the setters.
     */
    interface Builder {

        Builder setWidth(int width);

        /**
         * @param contentView 广告内容视图
         */
        Builder setContentView(View contentView);

        /**
         * @param container 广告容器
         */
        Builder setContainer(ViewGroup container);

        /**
         * @param callback 事件回调
         */
        Builder setCallback(AdCallback callback);

        /**
         * @param adType 广告类型
         */
        Builder setAdType(AdType2 adType);

        /**
         * AdSettings has a private constructor, so the value passed here comes from
         * AdSettings.Builder.
         */
        Builder setSettings(AdSettings settings);

        Builder setTitle(String title);

        Builder setVisible(boolean visible);

        /**
         * 创建广告
         */
        AdViewBuilder build();
    }
}
