/*
 * Declares one GET request to /user/freeRead/window, returning the free-read window info wrapped
 * in HttpResultBean.
 */
package com.lanrera.zxbook.reader.welfare;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

@ApiService
public interface FreeReadApi {
    @GET("/user/freeRead/window")
    HttpResultBean<FreeReadInfoBean> getFreeReadWinInfo();
}
