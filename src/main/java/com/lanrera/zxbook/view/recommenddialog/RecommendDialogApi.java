package com.lanrera.zxbook.view.recommenddialog;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The recommend windows of one group (system, yunying, push_user) with their limits.
 */
@ApiService
public interface RecommendDialogApi {
    @GET("/system/window/list")
    HttpResultBean<RecommendDialogListBean> geRecommendList(@Query("group") String group);
}
