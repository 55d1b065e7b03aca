/*
 * Declares, with Retrofit annotations, the HTTP call that fetches ad results for one ad slot. Each
 * parameter is sent as a query string parameter of the same name. The response is returned wrapped
 * in HttpResultBean.
 */
package com.lanrera.android.ad.zx.resource;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface AdService {
    @GET("https://api.example/system/ad/api/get")
    HttpResultBean<ApiAdResultBean> getApiAd(
            @Query("deviceType") String deviceType,
            @Query("slotId") String slotId,
            @Query("adCount") int adCount,
            @Query("index") int index,
            @Query("zxIndex") String zxIndex,
            @Query("slotWidth") int slotWidth,
            @Query("slotHeight") int slotHeight,

            @Query("clientRequestId") String clientRequestId,
            @Query("clientStrategyId") long clientStrategyId,
            @Query("clientStageIndex") int clientStageIndex
    );
}
