package com.lanrera.android.update.zx;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

/**
 * The update check of the program's server.
 */
@ApiService
public interface UpdateApi {
    @GET("/system/update/check")
    HttpResultBean<UpdateConfigBean> checkUpdate();
}
