package com.velrizo.sdk.ad.api;

/**
 * 广告状态回调
 */
public interface AdCallback {

    /**
     * @param info 处理结果信息
     */
    void onResult(AdInfo info);
}
