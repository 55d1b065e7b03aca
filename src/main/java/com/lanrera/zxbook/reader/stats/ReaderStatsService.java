/*
 * Retrofit endpoint that POSTs a caller-built JSON request body to user/stat/reading and returns
 * the server's reply as an HttpResultBean wrapping a String.
 */
package com.lanrera.zxbook.reader.stats;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * api
 */
@ApiService
public interface ReaderStatsService {

    @POST("user/stat/reading")
    @Headers("Content-Type: application/json")
    HttpResultBean<String> uploadReadDetail(@Body RequestBody changedTags);

}
