package com.lanrera.android.ad.base.config;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import java.util.List;

import retrofit2.http.GET;

/**
 * The ad rules of every position, from the app's server.
 */
@ApiService
public interface AdRuleService {
    @GET("/system/ad/config")
    HttpResultBean<List<AdRuleConfig>> getAdRules();
}
