/*
 * Retrofit call that sends a GET to /system/config/get with each wanted key as a repeated keys
 * query parameter. The answer is a key-to-value map wrapped in HttpResultBean.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@ApiService
public interface ConfigService {
    @GET("/system/config/get")
    HttpResultBean<HashMap<String, String>> loadSpecificConfig(@Query("keys") List<String> keys);
}
