/*
 * Retrofit requests for free reading time earned by reward videos: one reads the current award
 * state with a local flag, the other claims the award.
 */
package com.lanrera.zxbook.user.award;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@ApiService
public interface AdAwardApiService {
    @GET("/user/ad-award/read-free-time")
    HttpResultBean<AdAwardBean> getReadFreeTime(@Query("local") boolean isLocal);

    @POST("/user/ad-award/read-free-time/receive")
    HttpResultBean<AdAwardGainBean> receiveReadFreeTime();
}
