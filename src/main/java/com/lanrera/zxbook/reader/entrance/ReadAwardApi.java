/*
 * Retrofit declarations of the reading-award endpoints: two GETs fetch the reading and free-read
 * award state, and a POST claims the free-read award, sending campaign, task, start time and
 * minutes spent as query parameters.
 */
package com.lanrera.zxbook.reader.entrance;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The reading-time award tasks: today's reading award, the free-read award and its claim. */
@ApiService
public interface ReadAwardApi {
    @GET("/task/read/award")
    HttpResultBean<ReadAwardBean> getReadAwardBean();

    @GET("/task/read/free_award")
    HttpResultBean<ReadAwardBean> getFreeReadAwardBean();

    @POST("/task/read/free_award/receive")
    HttpResultBean<Boolean> receiveFreeReadAwar(@Query("campaignId") int campaignId, @Query("taskId") int taskId,
                                                @Query("startTime") long startTime, @Query("costMinutes") long costMinutes);
}
