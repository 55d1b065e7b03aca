/*
 * Retrofit declarations for the reader's reward-video calls: the award config as plain strings or
 * as a coin config, today's take count, claiming a reward, and reading or extending the ad-free
 * feed time; each answer comes wrapped in HttpResultBean.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.purchase.CoinRewardVideoConfig;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Reward-video awards in the reader (by position type) and the ad-free feed time. */
@ApiService
public interface ReaderVideoRewardService {
    @GET("/reward/video/config")
    HttpResultBean<HashMap<String, String>> getConfig(@Query("type") String type);

    @GET("/reward/video/coin/config")
    HttpResultBean<CoinRewardVideoConfig> getCoinConfig(@Query("type") String type);

    @GET("/reward/video/status")
    HttpResultBean<ReaderVideoRewardReceiveStatus> receiveStatus(@Query("type") String type);

    /**
     * type goes as a query parameter here too, so this POST sends no body.
     */
    @POST("/reward/video/receive")
    HttpResultBean<ReaderVideoRewardReceiveResult> receive(@Query("type") String type);

    @GET("/reward/video/free_feed")
    HttpResultBean<FreeFeedAdGetBean> getFreeFeedAdTime();

    @POST("/reward/video/free_feed/add")
    HttpResultBean<FreeFeedAdAddBean> addFreeFeedAdTime();
}
